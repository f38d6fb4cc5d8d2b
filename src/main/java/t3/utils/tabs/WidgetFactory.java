/*
 * Base type for widget factories: each subclass turns a parent Composite into one preconfigured
 * SWT widget through createWidget, and shared instances are published as static constants. The
 * static helpers build themed toolbars, tables and trees, choosing style bits from boolean options
 * and the platform, then attaching listeners that repaint or measure by the current theme.
 * Toolbars redraw dropdown arrows and disabled icons while painting, using createDisabledImage to
 * fade an icon's alpha. isLastChild tells whether a tree item closes every level above it.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import mongo.utils.Platform;
import app.utils.gui.ImageLoader;
import t3.utils.swt.AsyncUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

public abstract class WidgetFactory {

    /**
     * Shared instances that callers pick by name, each created once when the class is initialized.
     */
    public static final WidgetFactory COMBO = new ComboFactory();
    public static final TreeFactory TREE = new TreeFactory();
    public static final WidgetFactory FLAT_TOOLBAR = new FlatToolBarFactory();
    public static final WidgetFactory LINK = new LinkFactory();
    public static final WidgetFactory EDITABLE_COMBO = new EditableComboFactory();

    public static final WidgetFactory LIST = new ListFactory();
    public static final WidgetFactory MULTI_LIST = new MultiListFactory();
    public static final WidgetFactory SCALE = new ScaleFactory();

    public static final WidgetFactory DATE_TIME = new DateTimeFactory();

    public static final WidgetFactory FULL_TABLE = new FullTableFactory();
    public static final WidgetFactory TABLE_PLAIN = new PlainTableFactory();

    public static final WidgetFactory TABLE_SINGLE_LINE = new SingleLineTableFactory();

    public static final WidgetFactory SINGLE_TABLE = new SingleTableFactory();

    public static final WidgetFactory SINGLE_PLAIN_TABLE = new SinglePlainTableFactory();

    public static final WidgetFactory CHECK_TABLE = new CheckTableFactory();

    public static final WidgetFactory CHECK_PLAIN_TABLE = new CheckPlainTableFactory();

    public static final WidgetFactory HEADERLESS_TABLE = new HeaderlessTableFactory();

    public static final WidgetFactory HEADERLESS_PLAIN_TABLE = new HeaderlessPlainTableFactory();

    public static final WidgetFactory FULL_SELECTION_TABLE = new FullSelectionTableFactory();

    public static final WidgetFactory PLAIN_TREE = new PlainTreeFactory();

    public static final WidgetFactory MULTI_TREE = new MultiTreeFactory();

    public static final WidgetFactory CHECK_TREE = new CheckTreeFactory();

    public static final WidgetFactory BORDERED_TREE = new BorderedTreeFactory();

    public static final WidgetFactory HEADERLESS_TREE = new HeaderlessTreeFactory();

    public static final WidgetFactory VIRTUAL_TREE = new VirtualTreeFactory();

    public static final WidgetFactory VIRTUAL_CHECK_TREE = new VirtualCheckTreeFactory();

    public static final ToolBarFactory TOOLBAR = new ToolBarFactory();

    public static final WidgetFactory VERTICAL_TOOLBAR = new VerticalToolBarFactory();

    public static final WidgetFactory WRAP_TOOLBAR = new WrapToolBarFactory();

    public static final WidgetFactory RIGHT_TOOLBAR = new RightToolBarFactory();

    public static final WidgetFactory TEXT = new TextFactory();

    public static final WidgetFactory MULTI_TEXT = new MultiTextFactory();

    public static final WidgetFactory READ_ONLY_TEXT = new ReadOnlyTextFactory();

    public static final WidgetFactory SEARCH_TEXT = new SearchTextFactory();

    public static final WidgetFactory PASSWORD_TEXT = new PasswordTextFactory();

    public static final WidgetFactory BUTTON = new ButtonFactory();

    public static final WidgetFactory CHECK_BUTTON = new CheckButtonFactory();

    public static final WidgetFactory RADIO_BUTTON = new RadioButtonFactory();

    public static final WidgetFactory LABEL = new LabelFactory();

    public static final WidgetFactory SPINNER = new SpinnerFactory();

    /**
     * Both platform-specific names refer to the same TREE instance.
     */
    public static final WidgetFactory TREE_WINDOWS = TREE;
    public static final WidgetFactory TREE_OTHER = TREE;

    /**
     * Every toolbar is flat; on macOS its foreground comes from the theme's text colour.
     */
    static ToolBar createToolBar(Composite composite, int style) {
        ToolBar bar = new ToolBar(composite, SWT.FLAT | style);
        if (Platform.isMac()) {
            bar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }

        // All dark-icon fixes run inside the paint listener, so they redo their work on every
        // repaint of the bar.
        bar.addPaintListener(event -> {
            if (ThemeManager.CURRENT.useDarkIcons()) {
                ToolItem[] items = bar.getItems();

                for (ToolItem item : items) {
                    Rectangle bounds = item.getBounds();

                    Image img = item.getImage();

                    // Outside Linux, dropdown items get a dark arrow painted over the native one,
                    // after the item's right end is filled with the bar background.
                    if (!Platform.isLinux() && (item.getStyle() & SWT.DROP_DOWN) != 0) {
                        Image orig = ImageLoader.loadImage("t3/utils/Icons8/dark/Dropdown-arrow.png");
                        // Disabled items use a faded copy of the arrow; only that copy is disposed
                        // here after drawing.
                        Image toDraw = item.isEnabled() ? orig : createDisabledImage(orig.getImageData(DPIUtil.getDeviceZoom()), event.display);

                        Rectangle r = toDraw.getBounds();

                        event.gc.setBackground(bar.getBackground());

                        // The cleared area starts an arrow's width plus a scaled 1 pixel on macOS,
                        // or 7 elsewhere, in from the item's right edge.
                        int x = bounds.x + bounds.width - r.width - AsyncUtils.scaleX(Platform.isMac() ? 1 : 7);

                        event.gc.fillRectangle(x, bounds.y, bounds.x + bounds.width - x, bounds.height);

                        // The arrow is drawn into a 9 by 6 box, a scaled 1 or 4 pixels from the
                        // right and centred on the bar's height plus a scaled pixel; the disabled
                        // copy is placed using 9 and 6 instead of its bounds.
                        event.gc.drawImage(toDraw, r.x, r.y, r.width, r.height, bounds.x + bounds.width - (item.isEnabled() ? r.width : 9) - AsyncUtils.scaleX(Platform.isMac() ? 1 : 4), bar.getBounds().height / 2 - (item.isEnabled() ? r.height : 6) / 2 + AsyncUtils.scaleY(1), 9, 6);

                        if (toDraw != orig) {
                            toDraw.dispose();
                        }
                    }

                    // Disabled items with an image: Windows paints a faded image on every repaint,
                    // Linux sets a disabled image once.
                    if (!item.isEnabled() && img != null) {
                        if (Platform.isWindows()) {
                            // Without SWT.RIGHT on the bar the icon is centred in the item; with
                            // it, the icon starts at the item's left plus a scaled 2 pixels.
                            boolean expand = (bar.getStyle() & SWT.RIGHT) == 0;
                            Rectangle r = img.getBounds();
                            Image toDraw = createDisabledImage(img.getImageData(DPIUtil.getDeviceZoom()), event.display);
                            Rectangle rect = toDraw.getBounds();

                            event.gc.setBackground(bar.getBackground());

                            // A background patch 4 scaled pixels larger than the icon covers the
                            // native disabled icon before the faded one is drawn.
                            event.gc.fillRectangle(expand ? bounds.x + bounds.width / 2 - r.width / 2 : bounds.x, bounds.y, r.width + AsyncUtils.scaleX(4), r.height + AsyncUtils.scaleY(4));

                            event.gc.drawImage(toDraw, rect.x, rect.y, rect.width, rect.height, expand ? bounds.x + bounds.width / 2 - r.width / 2 : bounds.x + AsyncUtils.scaleX(2), bounds.y + AsyncUtils.scaleY(2), r.width, r.height);

                            toDraw.dispose();
                        } else if (Platform.isLinux() && item.getDisabledImage() == null) {
                            // On Linux the faded image is scaled to the enabled image's bounds and
                            // given to the item; the null check keeps it from being made again.
                            item.setDisabledImage(createDisabledImage(item.getImage().getImageData(DPIUtil.getDeviceZoom()).scaledTo(item.getImage().getBounds().width, item.getImage().getBounds().height), event.display));
                        }
                    }
                }
            } else if (Platform.isLinux()) {
                // Outside the dark-icon theme, Linux still gets the same one-time disabled images.
                ToolItem[] items = bar.getItems();
                for (ToolItem item : items)
                    if (!item.isEnabled() && item.getImage() != null && item.getDisabledImage() == null)
                        item.setDisabledImage(createDisabledImage(item.getImage().getImageData(DPIUtil.getDeviceZoom()).scaledTo(item.getImage().getBounds().width, item.getImage().getBounds().height), event.display));
            }
        });

        return bar;
    }

    /**
     * Writes into the given ImageData: every alpha byte other than 0 becomes 90 of 255, fully
     * transparent pixels stay as they are, then a new Image is built that the caller owns.
     */
    private static Image createDisabledImage(ImageData data, Display display) {
        // Fade every pixel that is not fully transparent.
        // 0 is fully transparent (that is not visible at all)
        // 255 is fully opaque.
        for (int y = 0; y < data.alphaData.length; y++) {
            if (data.alphaData[y] != 0) {
                data.alphaData[y] = 90;
            }
        }

        return new Image(display, data);

    }

    /**
     * Subclasses build their widget with composite as parent; the ones shown return the same
     * object as their typed create method.
     */
    abstract public Widget createWidget(Composite composite);

    static Table createTable(Composite composite, boolean headerVisible, boolean linesVisible, boolean multiSelect, boolean fullSelection, boolean hasCheckboxes) {
        // Tables always get a border and both scroll bars; multiSelect picks MULTI or SINGLE.
        int style = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE);

        // On Windows full-row selection is forced whatever fullSelection says, so FULL_TABLE
        // selects whole rows there but not elsewhere.
        style |= (fullSelection || Platform.isWindows()) ? SWT.FULL_SELECTION : 0;
        style |= hasCheckboxes ? SWT.CHECK : 0;

        Table Table = new Table(composite, style);
        Table.setHeaderVisible(headerVisible);
        // Grid lines are dropped on Windows under a dark theme even when requested, while the
        // erase listener below still receives linesVisible.
        Table.setLinesVisible(linesVisible && (!Platform.isWindows() || !ThemeManager.CURRENT.isDarkTheme()));

        // A dark theme adds an erase listener, and on Windows also a paint listener, both given
        // the fullSelection flag.
        if (ThemeManager.CURRENT.isDarkTheme()) {
            Table.addListener(SWT.EraseItem, new TableEraseListener(composite, linesVisible, Table, fullSelection));

            if (Platform.isWindows()) {
                Table.addListener(SWT.PaintItem, new TablePaintListener(composite, fullSelection, Table));
            }
        }

        // The measure listener is attached for every table, whatever the theme.
        Table.addListener(SWT.MeasureItem, new TableMeasureListener());

        return Table;
    }

    static Tree createTree(Composite composite, boolean headerVisible, boolean linesVisible, boolean multiSelect, boolean hasCheckboxes, boolean bordered, boolean virtual) {
        // Trees always use full-row selection and both scroll bars; border, multi-selection and
        // virtual mode are optional.
        int style = (bordered ? SWT.BORDER : 0) | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | (multiSelect ? SWT.MULTI : SWT.SINGLE) | (virtual ? SWT.VIRTUAL : 0);
        style |= hasCheckboxes ? SWT.CHECK : 0;

        Tree tree = new Tree(composite, style);
        tree.setHeaderVisible(headerVisible);
        tree.setLinesVisible(linesVisible && (!Platform.isWindows() || !ThemeManager.CURRENT.isDarkTheme()));

        if (ThemeManager.CURRENT.isDarkTheme()) {
            tree.addListener(SWT.EraseItem, new TreeEraseListener(linesVisible));
        }

        // The Windows measure listener is added before the general one, and SWT calls listeners in
        // the order they were added.
        if (Platform.isWindows()) {
            tree.addListener(SWT.MeasureItem, new WindowsTreeMeasureListener(tree));
        }

        tree.addListener(SWT.MeasureItem, new TreeMeasureListener());

        return tree;
    }

    /**
     * True only when the item is last among its siblings and every ancestor is last among its own.
     */
    static boolean isLastChild(TreeItem item) {
        TreeItem parent = item.getParentItem();

        // A last child that has a parent repeats the test one level up.
        if (parent != null && parent.indexOf(item) == parent.getItemCount() - 1) { //Recursively check if Everything above the current Item is the last element as well
            return isLastChild(parent);
        }

        // For a top-level item this checks its place among the tree's root items; for a nested
        // item that is not last, Tree.indexOf finds no match and returns -1, so the result is
        // false.
        return item.getParent().indexOf(item) == item.getParent().getItemCount() - 1; //Check if we're the last item in the topmost layer
    }
}

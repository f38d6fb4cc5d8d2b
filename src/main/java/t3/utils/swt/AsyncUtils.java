package t3.utils.swt;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.settings.AppSettings;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;

/**
 * SWT helpers: running work on the UI thread only while its widget lives, disposal checks that
 * take null, DPI scaling, file dialogs, hint labels, toolbar spacing and tab lookup. An owner may
 * be a widget, a JFace viewer or a display.
 */
public final class AsyncUtils {

    private AsyncUtils() {
    }

    public static Display getDisplay() {
        // Creates the default display if none exists yet.
        return Display.getDefault();
    }

    /** True when the owner is null or disposed. */
    public static boolean isDisposed(Object owner) {
        if (owner instanceof Widget widget) {
            return widget.isDisposed();
        }
        if (owner instanceof Viewer viewer) {
            return isDisposed(viewer.getControl());
        }
        if (owner instanceof Display display) {
            return display.isDisposed();
        }
        // Any other non-null object counts as alive.
        return owner == null;
    }

    public static boolean isAlive(Object owner) {
        return !isDisposed(owner);
    }

    private static Display displayOf(Object owner) {
        if (owner instanceof Widget widget && !widget.isDisposed()) {
            return widget.getDisplay();
        }
        if (owner instanceof Viewer viewer && !isDisposed(viewer)) {
            return viewer.getControl().getDisplay();
        }
        // A disposed widget or viewer falls back to the default display.
        return owner instanceof Display display ? display : Display.getDefault();
    }

    /** Queues the task on the UI thread; it runs only if the owner still lives then. */
    public static void asyncExec(Object owner, Runnable task) {
        // Checked twice: here to skip queueing, and again when the task runs, since the owner may
        // be disposed in between.
        if (isDisposed(owner)) {
            return;
        }
        displayOf(owner).asyncExec(() -> {
            if (!isDisposed(owner)) {
                task.run();
            }
        });
    }

    public static void asyncExec(Runnable task) {
        asyncExec(Display.getDefault(), task);
    }

    /** Like asyncExec, but a failure of the task is logged instead of reaching the event loop. */
    public static void runOnUiSafely(Object owner, Runnable task) {
        asyncExec(owner, () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; Errors still reach the event loop.
                org.pmw.tinylog.Logger.error(e, "UI task failed");
            }
        });
    }

    /** Runs the task at once when on the owner's UI thread, else queues it there. */
    public static void execIfAlive(Object owner, Runnable task) {
        if (isDisposed(owner)) {
            return;
        }
        // On the owner's UI thread the task runs synchronously, before this method returns.
        if (Display.getCurrent() == displayOf(owner)) {
            task.run();
        } else {
            asyncExec(owner, task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        execIfAlive(Display.getDefault(), task);
    }

    /** Runs the task on the owner's UI thread and waits for it. */
    public static void syncExec(Object owner, Runnable task) {
        if (!isDisposed(owner)) {
            // Blocks the calling thread until the UI thread has run or skipped the task.
            displayOf(owner).syncExec(() -> {
                if (!isDisposed(owner)) {
                    task.run();
                }
            });
        }
    }

    /** Runs the task on a background thread while the owner lives. */
    public static void runInBackground(Object owner, Runnable task) {
        if (!isDisposed(owner)) {
            // Daemon, so it won't keep the JVM running. The owner is checked only before the
            // start.
            Thread thread = new Thread(task, "background-" + owner.getClass().getSimpleName());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Shows the busy cursor while the task runs. */
    public static void showBusyWhile(Display display, Runnable task) {
        BusyIndicator.showWhile(display, task);
    }

    /** True while a modal dialog is open over the shell. */
    public static boolean isBusy(Shell shell) {
        int modal = SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL;
        // Any visible child shell with a modal style counts, such as an open message box.
        return !isDisposed(shell) && Arrays.stream(shell.getShells()).anyMatch(s -> s.isVisible() && (s.getStyle() & modal) != 0);
    }

    public static double getScaleFactor() {
        // 96 DPI is taken as 100%, so 144 DPI gives 1.5.
        return Display.getDefault().getDPI().x / 96.0;
    }

    public static int scaleX(int pixels) {
        // Rounded: at 120 DPI, 10 pixels become 12.5, which rounds to 13.
        return (int) Math.round(pixels * Display.getDefault().getDPI().x / 96.0);
    }

    public static int scaleY(int pixels) {
        return (int) Math.round(pixels * Display.getDefault().getDPI().y / 96.0);
    }

    /** SWT.DOWN stays DOWN; anything else is taken as SWT.UP. */
    public static int toSwtStyle(int direction) {
        return direction == SWT.DOWN ? SWT.DOWN : SWT.UP;
    }

    public static int opposite(int direction) {
        // Only UP maps to DOWN; DOWN and any other value give UP.
        return direction == SWT.UP ? SWT.DOWN : SWT.UP;
    }

    public static boolean isPrintableKey(int keyCode) {
        // KEYCODE_BIT marks keys with no character, such as arrows and function keys. Control
        // characters are excluded too.
        return (keyCode & SWT.KEYCODE_BIT) == 0 && keyCode >= ' ' && !Character.isISOControl(keyCode);
    }

    /** R, which with the primary modifier refreshes a view. */
    public static boolean isRefreshKey(int keyCode) {
        // Checks only the key; callers test the modifier themselves.
        return keyCode == 'r' || keyCode == 'R';
    }

    public static String formatCount(Integer count) {
        // Grouped by the default locale, e.g. 12345 becomes "12,345" in English.
        return NumberFormat.getIntegerInstance().format(count);
    }

    /** Shows or hides a control and takes it out of its grid while hidden. */
    public static void setVisible(Control control, boolean visible) {
        control.setVisible(visible);
        if (control.getLayoutData() instanceof GridData data) {
            // Excluded controls take no grid space, so a hidden control leaves no gap.
            data.exclude = !visible;
        }
        // Lays out all descendants, changed or not, so nested grids pick up the change.
        control.getParent().layout(true, true);
    }

    /** The key of a size-dependent setting: the shell's width and height. */
    public static String sizeKey(Shell shell) {
        Point size = shell.getSize();
        // E.g. an 800 by 600 shell gives "800x600".
        return size.x + "x" + size.y;
    }

    /**
     * Restores the weights saved for this shell size under the path, then reports each change of
     * the sash's weights to the listener.
     */
    public static void bindSashWeights(Shell shell, String path, SashForm sash, Listener onChange) {
        // The key joins path and size: "main" and 800x600 give "main800x600", so each shell size
        // keeps its own weights.
        int[] weights = AppSettings.getInstance().getStateStore().getWeights(path + sizeKey(shell));
        // Saved weights are used only when their count matches the sash's current weights.
        if (weights != null && weights.length == sash.getWeights().length) {
            sash.setWeights(weights);
        }
        for (Control child : sash.getChildren()) {
            // Fires on every resize of a child, which includes the user dragging the sash.
            child.addListener(SWT.Resize, onChange);
        }
    }

    /** Lays out the composite as a grid with the given number of columns. */
    public static Composite createGridComposite(Composite parent, int columns, boolean grabHorizontal) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().columns(columns).build());
        // GridData is only set under a grid parent; other layouts expect other layout data.
        if (parent.getLayout() instanceof GridLayout) {
            composite.setLayoutData(GridDataBuilder.fill().grab(grabHorizontal, false).build());
        }
        return composite;
    }

    /** A grey wrapping label limited to the given width. */
    public static Label createHintLabel(Composite parent, String text, int width) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        if (parent.getLayout() instanceof GridLayout) {
            label.setLayoutData(GridDataBuilder.create().hint(width, SWT.DEFAULT).build());
        }
        return label;
    }

    /** A hint label spanning the parent's grid. */
    public static Label addHelpHint(Composite parent, String text, int width) {
        Label label = createHintLabel(parent, text, width);
        if (parent.getLayout() instanceof GridLayout grid) {
            // Replaces the layout data set by createHintLabel, adding a span across all the grid's
            // columns.
            label.setLayoutData(GridDataBuilder.fill().grab(true, false).span(grid.numColumns, 1).hint(width, SWT.DEFAULT).build());
        }
        return label;
    }

    public static Label addDescription(Composite parent, String text) {
        return addHelpHint(parent, text, scaleX(400));
    }

    /** An info icon followed by the text, as a flat toolbar that can be shown and hidden. */
    public static ToolBar createInfoHint(Composite parent, String text) {
        ToolBar bar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconPaths.getImage(IconNames.Info));
        item.setText(text);
        item.setEnabled(false);
        return bar;
    }

    /** A disabled, empty item that keeps the items before and after it apart. */
    public static ToolItem createSeparator(ToolBar bar, int style) {
        ToolItem item = new ToolItem(bar, style);
        item.setEnabled(false);
        return item;
    }

    public static ToolItem addSeparator(ToolBar bar, int width) {
        ToolItem item = new ToolItem(bar, SWT.SEPARATOR);
        item.setWidth(width);
        return item;
    }

    /** Empty space of the given width, drawn without a separator line. */
    public static ToolItem addSpacer(ToolBar bar, int width) {
        ToolItem item = new ToolItem(bar, SWT.SEPARATOR);
        // A blank control makes the separator show as empty space instead of a line.
        Label blank = new Label(bar, SWT.NONE);
        item.setControl(blank);
        item.setWidth(width);
        return item;
    }

    /** Paints the chosen sides (top, right, bottom, left) of the control's edge with rounded ends. */
    public static void drawSmoothBorder(GC gc, Control control, Color color, boolean top, boolean right, boolean bottom, boolean left) {
        Point size = control.getSize();
        Rectangle area = new Rectangle(0, 0, size.x, size.y);
        // The last pixel inside the control: width 100 gives x2 = 99.
        int x2 = area.x + area.width - 1;
        int y2 = area.y + area.height - 1;
        gc.setForeground(color);
        gc.setAntialias(SWT.ON);
        if (top) {
            // Each side is shortened by a pixel where the adjacent side is drawn, which leaves the
            // corners blank for the rounded look.
            gc.drawLine(area.x + (left ? 1 : 0), area.y, x2 - (right ? 1 : 0), area.y);
        }
        if (bottom) {
            gc.drawLine(area.x + (left ? 1 : 0), y2, x2 - (right ? 1 : 0), y2);
        }
        if (left) {
            gc.drawLine(area.x, area.y + (top ? 1 : 0), area.x, y2 - (bottom ? 1 : 0));
        }
        if (right) {
            gc.drawLine(x2, area.y + (top ? 1 : 0), x2, y2 - (bottom ? 1 : 0));
        }
    }

    /** Selects the range in the text widget and scrolls it into view. */
    public static void selectRange(int start, int length, StyledText text) {
        text.setSelectionRange(start, length);
        text.showSelection();
    }

    /** A context menu on the label whose one item copies the label's text. */
    public static Menu attachContextMenu(Label label) {
        Menu menu = new Menu(label);
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("&Copy");
        copy.addListener(SWT.Selection, e -> {
            Clipboard clipboard = new Clipboard(label.getDisplay());
            clipboard.setContents(new Object[] { label.getText() }, new Transfer[] { TextTransfer.getInstance() });
            // Disposed right after use, as SWT clipboards hold OS resources.
            clipboard.dispose();
        });
        label.setMenu(menu);
        return menu;
    }

    /** Opens the link's target in the system browser when clicked. */
    public static void setupLink(Link link) {
        // e.text is the clicked anchor's href, or its text when it has none.
        link.addListener(SWT.Selection, e -> Program.launch(e.text));
    }

    /** The tab item whose page holds the control, or null. */
    public static CTabItem findTabItem(Control control) {
        // Walks up through the parents, so with nested folders the innermost item is found first.
        for (Control c = control; c != null && c.getParent() != null; c = c.getParent()) {
            if (c.getParent() instanceof CTabFolder folder) {
                for (CTabItem item : folder.getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Selects every tab that holds the control and brings its window to the front. */
    public static void reveal(Control control) {
        // Starts at the innermost tab and moves outward by searching again from each item's
        // folder.
        for (CTabItem item = findTabItem(control); item != null; item = findTabItem(item.getParent())) {
            item.getParent().setSelection(item);
        }
        control.getShell().setActive();
    }

    /** A themed folder whose tabs can be fixed or closable. */
    @SuppressWarnings("unchecked")
    public static <T extends TabFolder> T createTabFolder(Composite parent) {
        // Unchecked: if T is not a type ClosableTabFolder has, the caller's assignment throws.
        return (T) new ClosableTabFolder(parent);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style, int index) {
        return new CTabItem(folder, style, index);
    }

    public static CTabItem createTabItem(CTabFolder folder, int index) {
        return createTabItem(folder, SWT.NONE, index);
    }

    /** Moves the keyboard focus into each page as its tab is selected. */
    public static void configureTabFolder(CTabFolder folder) {
        folder.addListener(SWT.Selection, e -> {
            // e.item is the newly selected tab; its page may be missing or disposed.
            Control page = ((CTabItem) e.item).getControl();
            if (!isDisposed(page)) {
                page.setFocus();
            }
        });
    }

    public static File chooseOpenFile(Shell shell, String title, Optional<String[]> extensions, Optional<String[]> names,
            Optional<?> folder) {
        // open() returns null when the user cancels.
        String path = fileDialog(shell, SWT.OPEN, title, extensions.orElse(null), names, Optional.empty(), folder).open();
        return path == null ? null : new File(path);
    }

    /** Lets the user pick several files; empty when cancelled. */
    public static List<File> openFileDialog(Shell shell, String title, String[] extensions, String[] names, Optional<?> folder) {
        FileDialog dialog = fileDialog(shell, SWT.OPEN | SWT.MULTI, title, extensions, Optional.of(names), Optional.empty(), folder);
        List<File> files = new ArrayList<>();
        if (dialog.open() != null) {
            for (String name : dialog.getFileNames()) {
                // getFileNames gives bare names, so each is joined to the dialog's folder.
                files.add(new File(dialog.getFilterPath(), name));
            }
        }
        return files;
    }

    /** The chosen path to save to, or null when cancelled. */
    public static String chooseSaveFile(Shell shell, String title, boolean confirmOverwrite, String[] extensions,
            Optional<String[]> names, Optional<String> fileName, Optional<?> folder) {
        FileDialog dialog = fileDialog(shell, SWT.SAVE, title, extensions, names, fileName, folder);
        // True makes the dialog ask before replacing an existing file.
        dialog.setOverwrite(confirmOverwrite);
        return dialog.open();
    }

    /** The chosen folder, or null when cancelled. */
    public static String selectDirectory(Shell shell, String title, Optional<String> folder) {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        folder.ifPresent(dialog::setFilterPath);
        return dialog.open();
    }

    private static FileDialog fileDialog(Shell shell, int style, String title, String[] extensions, Optional<String[]> names,
            Optional<String> fileName, Optional<?> folder) {
        FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        if (extensions != null) {
            dialog.setFilterExtensions(extensions);
        }
        names.ifPresent(dialog::setFilterNames);
        fileName.ifPresent(dialog::setFileName);
        // The folder may be any object; its string form is taken as a path.
        folder.map(String::valueOf).ifPresent(path -> {
            File file = new File(path);
            // A file path opens in its folder, so "/tmp/a.csv" gives "/tmp". A path with no parent
            // is used as it is.
            dialog.setFilterPath(file.isDirectory() || file.getParent() == null ? path : file.getParent());
        });
        return dialog;
    }
}

/*
 * Paints a CTabFolder in theme colours: draw routes item parts to selected or unselected tab
 * painting, the body to a frame around the page, and the chevron to a "»" with a hidden-tab count.
 * Colours, close icons and display-scaled pixel lengths are fixed in the constructor, which also
 * configures the folder and checks whether any ancestor is a TabFolder to choose the inner colour
 * set. Hover is detected by reading two private CTabItem fields through reflection. Labels are cut
 * to fit by truncateWithSuffix, and drawTabLabel adds a tooltip when text is shortened.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import mongo.utils.Platform;
import mongo.utils.ReflectionUtils;
import t3.utils.gui.ColorCache;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.AsyncUtils;

public class ThemedTabRenderer extends CTabFolderRenderer {
    /**
     * Set once in the constructor when any ancestor composite is a TabFolder; it switches
     * selection background and accent to the inner colours.
     */
    private boolean nestedInTabs = false;
    private final boolean drawOuter;
    private final Color borderColor;
    private final Color selectedTextColor;
    private final Color unselectedTextColor;
    private final Color backgroundColor;
    private final Color hoverBackground;
    private final Color selectionBackground;
    private final Color selectionAccent;
    private final Color innerSelectionBackground;
    private final Color innerSelectionAccent;

    private final Image closeImage;
    private final Image closeHoverImage;

    /**
     * Display-scaled 1, 2 and 3 pixel lengths for borders and the accent bar; at a scale factor of
     * 1.5 they become 2, 3 and 5, because Math.round rounds halves up.
     */
    final int scaledOne, scaledTwo, scaledThree;

    public ThemedTabRenderer(TabFolder parent, boolean drawOuter) {
        super(parent);

        {
            Color col;

            borderColor = Theme.getColor("tab-border", ColorCache.getColor(188, 188, 188));
            // The assignment also stores the black system colour in col, so unselected text falls
            // back to the same colour.
            selectedTextColor = Theme.getColor("tab-selection-text", col = Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
            unselectedTextColor = Theme.getColor("tab-non-selection-text", col);
            backgroundColor = Theme.getColor("primary-background", parent.getBackground());
            hoverBackground = Theme.getColor("tab-non-selection-hover-background", ColorCache.getColor(247, 247, 247));
            selectionBackground = Theme.getColor("tab-main-selection-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            selectionAccent = Theme.getColor("tab-main-selection-accent", ColorCache.getColor(52, 88, 121));
            innerSelectionBackground = Theme.getColor("tab-inner-selection-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            innerSelectionAccent = Theme.getColor("tab-inner-selection-accent", ColorCache.getColor(188, 188, 188));
        }

        {
            Image img = IconPaths.getIcon(IconNames.TabClose, false);

            closeImage = img;
            closeHoverImage = IconPaths.getIcon(IconNames.TabCloseHover, false);
        }

        scaledOne = (int) Math.round(1.0 * AsyncUtils.getScaleFactor());
        scaledTwo = (int) Math.round(2.0 * AsyncUtils.getScaleFactor());
        scaledThree = (int) Math.round(3.0 * AsyncUtils.getScaleFactor());

        this.drawOuter = drawOuter;

        // On other platforms the tab height is set here; on Linux computeSize reports the header
        // height instead.
        if (!Platform.isLinux())
            parent.setTabHeight(AsyncUtils.scaleY(30));

        // The folder's own border and highlight are switched off; the edges come from
        // drawFolderFrame and the tab painters.
        parent.setBorderVisible(false);
        parent.setHighlightEnabled(false);

        Composite par = parent.getParent();

        // Walks up the parent chain until a TabFolder is found or the top is reached.
        while (par != null) {
            if (par instanceof TabFolder) {
                nestedInTabs = true;
                break;
            }

            par = par.getParent();
        }
    }

    @Override
    protected void draw(int part, int state, Rectangle bounds, GC gc) {
        // Negative part values are the PART_* constants; non-negative ones are item indexes.
        switch (part) {
            case PART_CHEVRON_BUTTON:
                drawOverflowCount(gc, bounds);
                break;
            // Border and header are left unpainted by this renderer.
            case PART_BORDER:
                break;
            case PART_HEADER:
                break;
            case PART_BODY:
                drawFolderFrame(gc, bounds);
                break;
            default:
                if (part >= 0 && part < parent.getItemCount()) {

                    // Items with zero width or height are skipped entirely, including the base
                    // renderer's pass.
                    if (bounds.width == 0 || bounds.height == 0)
                        return;

                    if ((state & SWT.SELECTED) != 0) {
                        drawSelectedTab(part, gc, bounds);
                    } else {
                        drawUnselectedTab(part, gc, bounds);
                    }

                    // Clearing BACKGROUND and FOREGROUND stops the base renderer from painting its
                    // own item background and text over what was just drawn.
                    super.draw(part, state & ~SWT.BACKGROUND & ~SWT.FOREGROUND, bounds, gc);
                } else {
                    super.draw(part, state, bounds, gc);
                }
        }
    }

    void drawSelectedTab(int part, GC gc, Rectangle bounds) {
        if (parent.getSingle()) { //In single-tab mode the showing item is not drawn here
            CTabItem item = parent.getItem(part);

            if (item.isShowing())
                return;
        }

        gc.setBackground(nestedInTabs ? innerSelectionBackground : selectionBackground);
        gc.fillRectangle(bounds);

        gc.setForeground(selectedTextColor);
        drawTabLabel(gc, parent.getItem(part), bounds);

        Color col = nestedInTabs ? innerSelectionAccent : selectionAccent;

        gc.setBackground(col);
        gc.setForeground(col);

        // A bar scaledThree pixels tall marks the top of the selected tab in the accent colour,
        // followed by accent lines on both side edges.
        gc.fillRectangle(bounds.x, bounds.y, bounds.width, scaledThree);

        // The side lines end at y = bounds.height, shortened by scaledOne except for the first
        // tab's left line.
        gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.height - (part == 0 ? 0 : scaledOne));
        gc.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.height - scaledOne);
    }

    void drawUnselectedTab(int part, GC gc, Rectangle bounds) {
        Color bg;

        //Draw standard backgound & foreground in any other case

        Color backg;

        try {
            // Reads CTabItem's private "state" field through reflection; SWT.HOT there picks the
            // hover background, and any failure, such as a missing field, falls back to the plain
            // background.
            int state = (Integer) ReflectionUtils.getFieldValue(CTabItem.class.getCanonicalName(), parent.getItem(part), "state");
            if (state == SWT.HOT)
                backg = hoverBackground;
            else
                backg = backgroundColor;
        } catch (Exception e) {
            backg = backgroundColor;
        }

        bg = backg;

        gc.setBackground(bg);
        // The bottom scaledOne row stays unfilled, and the side lines below stop scaledTwo short,
        // or scaledOne for the first tab's left edge.
        gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height - scaledOne);

        gc.setForeground(unselectedTextColor);
        drawTabLabel(gc, parent.getItem(part), bounds);

        gc.setForeground(borderColor);
        gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
        gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.height - (part == 0 ? scaledOne : scaledTwo));
        gc.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.height - scaledTwo);
    }

    private void drawTabLabel(GC gc, CTabItem item, Rectangle bounds) {
        gc.setFont(item.getFont());

        // Leaves room for the close icon plus 20 pixels, or 10 pixels without one; a 120-pixel tab
        // with a 16-pixel icon gives 84.
        int maxWidth = item.getShowClose() ? bounds.width - closeImage.getBounds().width - 20 : bounds.width - 10; //Prevent drawing over the Tab's edges

        String text = item.getText();
        boolean multiline;
        String newText;

        // Only the first line of a multi-line title is drawn; text made only of line breaks splits
        // into an empty array, so the whole text is kept.
        if ((multiline = (text.contains("\r") || text.contains("\n")))) {
            String[] split = text.split("\\r|\\n");

            if (split.length > 0) {
                newText = split[0];
            } else {
                newText = text;
            }
        } else {
            newText = text;
        }

        // Tab characters are removed before measuring, so the width check matches what is drawn.
        newText = newText.replace("\t", "");
        String truncated = truncateText(gc, newText, maxWidth);

        // Text sits 7 pixels from the left edge and a scaled 8 pixels below the top.
        gc.drawText(truncated, bounds.x + 7, bounds.y + AsyncUtils.scaleY(8));

        // The full original text becomes the tooltip only while none is set, so once assigned this
        // method no longer changes it, even if the title changes.
        if ((item.getToolTipText() == null) && (multiline || !truncated.equals(newText)))
            item.setToolTipText(text);

        if (item.getShowClose()) {
            int state;
            Image toDraw;

            try {
                // The close icon's hover state comes from the private "closeImageState" field,
                // read the same way, with the normal icon as fallback.
                state = (Integer) ReflectionUtils.getFieldValue(CTabItem.class.getCanonicalName(), item, "closeImageState");
                if (state == SWT.HOT)
                    toDraw = closeHoverImage;
                else
                    toDraw = closeImage;

            } catch (Exception e) {
                toDraw = closeImage;
            }

            Rectangle r = toDraw.getBounds();
            // The icon sits 5 pixels from the right edge and is centred on half of bounds.height,
            // moved down by scaledOne.
            gc.drawImage(toDraw, bounds.x + bounds.width - r.width - 5, bounds.height / 2 - r.height / 2 + scaledOne);
        }
    }

    void drawOverflowCount(GC gc, Rectangle bounds) {
        gc.setBackground(parent.getBackground());
        gc.fillRectangle(bounds);

        gc.setForeground(Theme.getColor("text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK)));
        String symbol = "\u00BB";
        gc.drawText(symbol, bounds.x + 1, bounds.y - (int) Math.round(5.0 * AsyncUtils.getScaleFactor()));

        int symbolWidth = gc.textExtent(symbol).x;

        // A smaller font from the current one: height minus 3, divided by the scale factor and
        // rounded, so height 12 at scale 1.5 gives 6. It is built on each paint and disposed at
        // the end.
        Font usedFont = new Font(Display.getDefault(), new FontData(gc.getFont().getFontData()[0].getName(), (int) Math.round((gc.getFont().getFontData()[0].getHeight() - 3) / AsyncUtils.getScaleFactor()), SWT.NORMAL));

        gc.setFont(usedFont);

        int invisibleCount = 0;

        CTabItem[] items = parent.getItems();

        for (CTabItem item : items) {
            // Every item not currently showing is counted as hidden.
            if (!item.isShowing()) {
                ++invisibleCount;
            }
        }

        // The count goes right of the symbol and is capped, so 150 hidden tabs show "99+".
        gc.drawText(invisibleCount > 99 ? "99+" : String.valueOf(invisibleCount), bounds.x + symbolWidth, bounds.y + (int) Math.round(3.0 * AsyncUtils.getScaleFactor()));

        usedFont.dispose();
    }

    void drawFolderFrame(GC gc, Rectangle bounds) {
        Color backgroundForWhite;

        // Inner frame lines take the selected page control's background; when the selection or its
        // control counts as disposed, the folder background is used.
        if (!AsyncUtils.isDisposed(parent.getSelection()) && !AsyncUtils.isDisposed(parent.getSelection().getControl())) {
            backgroundForWhite = parent.getSelection().getControl().getBackground();
        } else {
            backgroundForWhite = parent.getBackground();
        }

        gc.setBackground(backgroundForWhite);
        gc.setForeground(backgroundForWhite);

        // Fills a scaledThree strip under the tab row and draws left, right and bottom lines just
        // inside the edge in that colour, in coordinates starting at 0 rather than bounds.x.
        gc.fillRectangle(scaledOne, parent.getTabHeight() + scaledOne, bounds.width - scaledTwo, scaledThree);

        gc.drawLine(scaledOne, parent.getTabHeight() + scaledOne, scaledOne, bounds.height - scaledOne);
        gc.drawLine(bounds.width - scaledTwo, parent.getTabHeight() + scaledOne, bounds.width - scaledTwo, bounds.height - scaledTwo);
        gc.drawLine(scaledOne, bounds.height - scaledTwo, bounds.width - scaledTwo, bounds.height - scaledTwo);

        gc.setForeground(nestedInTabs ? innerSelectionAccent : selectionAccent);

        // The accent outline encloses the body from the bottom of the tab row down.
        gc.drawRectangle(bounds.x, bounds.y + parent.getTabHeight(), bounds.width - scaledOne, bounds.height - parent.getTabHeight() - scaledOne);

        // With drawOuter, the tab row also gets a border along its top and both sides.
        if (drawOuter) {
            gc.setForeground(borderColor);
            gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - scaledOne, bounds.y);
            gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + parent.getTabHeight());
            gc.drawLine(bounds.x + bounds.width - scaledOne, bounds.y, bounds.x + bounds.width - scaledOne, bounds.y + parent.getTabHeight());
        }
    }

    @Override
    protected Point computeSize(int part, int state, GC gc, int wHint, int hHint) {
        Point toRet = super.computeSize(part, state, gc, wHint, hHint);

        switch (part) {
            case PART_CLOSE_BUTTON:
                return toRet;
            case PART_HEADER:
                // Every part except the close button grows 6 pixels wider; on Linux the header
                // height is a scaled 30, standing in for the tab height the constructor sets on
                // other platforms.
                return new Point(toRet.x + 6, Platform.isLinux() ? AsyncUtils.scaleY(30) : toRet.y);
            default:
                return new Point(toRet.x + 6, toRet.y);
        }
    }

    String truncateText(GC gc, String value, int maxWidth) {
        // Simple-style folders mark a cut with "..."; others are cut with no marker.
        return parent.getSimple() ? truncateWithSuffix(gc, value, maxWidth, "...") : truncateWithSuffix(gc, value, maxWidth, "");
    }

    String truncateWithSuffix(GC gc, String value, int maxWidth, String suffix) {
        // Text that already fits comes back unchanged.
        if (gc.textExtent(value, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_MNEMONIC).x <= maxWidth) {
            return value;
        } else {
            int w = gc.textExtent(suffix, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_MNEMONIC).x;
            int l = value.length();
            TextLayout layout = new TextLayout(this.parent.getDisplay());
            layout.setText(value);
            // Offsets step back by whole clusters from the TextLayout, so a prefix never ends
            // inside a combined character.
            int e = layout.getPreviousOffset(l, SWT.MOVEMENT_CLUSTER);

            // Drops one cluster per pass until prefix plus suffix fits, e.g. "Settings" with "..."
            // stops at "Sett..." if that is the first prefix that fits.
            while (e > 0) {
                value = value.substring(0, e);
                int eWidth = gc.textExtent(value, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_MNEMONIC).x;
                if (eWidth + w <= maxWidth) {
                    break;
                }

                e = layout.getPreviousOffset(e, SWT.MOVEMENT_CLUSTER);
            }

            layout.dispose();

            // e reaches 0 when even the one-cluster prefix plus suffix is too wide, or when the
            // value is a single cluster; the first character is then kept only if the remaining
            // text fits without the suffix, otherwise the result is empty.
            if (e == 0) {
                if (!value.isEmpty() && gc.textExtent(value).x <= maxWidth) {
                    value = value.substring(0, 1);
                } else {
                    value = "";
                }
            } else {
                value += suffix;
            }

            return value;
        }
    }
}

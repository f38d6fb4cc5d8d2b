/*
 * Paints selected table cells from an SWT EraseItem listener, registered for either a
 * FocusableTableViewer or a RowViewer. The JFace focus cell gets highlight colors and other
 * selected cells a platform-dependent background; both paths clear the SELECTED detail so the
 * native selection is not drawn over them. focusCellChanged redraws the old and new focus cells so
 * the highlight moves. On macOS the focus cell is painted only after setMacFocusEnabled(true).
 */
package t3.utils.docsview;

import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.pmw.tinylog.Logger;

import mongo.utils.Platform;
import mongo.utils.RowViewer;
import t3.utils.gui.ColorCache;
import t3.utils.gui.theming.ThemeManager;

/**
 * OS specific Handling of the focus cell.
 */
public class FocusCellPainter extends FocusCellHighlighter {

    /**
     * Set only on Windows, from the system list-selection color via ColorCache, and read by
     * paintCell only on Windows.
     */
    private Color selectionBackground;
    /**
     * Starts false, so on macOS paintFocusCell returns at once and the SELECTED bit stays set for
     * native drawing.
     */
    private boolean macFocusEnabled = false;


    /**
     * Create an instance and install a SWT listener.
     * @param viewer  the table to install listener for
     */
    public FocusCellPainter(FocusableTableViewer viewer) {
        super(viewer);

        installListener(viewer);

        if (Platform.isWindows()) {
            selectionBackground = ColorCache.getColor(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
        }
    }


    /**
     * Create an instance and install a SWT listener.
     * @param viewer  the table to install listener for
     */
    public FocusCellPainter(RowViewer viewer) {
        super(viewer);

        installListener(viewer);

        if (Platform.isWindows()) {
            selectionBackground = ColorCache.getColor(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
        }
    }


    /**
     * Paints the focus cell.
     * @param event  the PaintEvent e
     * @param focusCell  the focus cell
     */
    private void paintFocusCell(Event event, ViewerCell focusCell) {
        if (Platform.isMac() && !macFocusEnabled) return;

        GC gc = event.gc;

        Color bgColor;
        Color fgColor;

        // macOS uses the title background with white text; other platforms use the list-selection
        // background and text colors, filled over the whole erase area.
        if (Platform.isMac()) {
            bgColor = focusCell.getItem().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
            fgColor = focusCell.getItem().getDisplay().getSystemColor(SWT.COLOR_WHITE);
        } else {
            bgColor = focusCell.getItem().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
            fgColor = focusCell.getItem().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
        }

        gc.setBackground(bgColor);
        gc.setForeground(fgColor);
        gc.fillRectangle(event.getBounds());
        // no selection painting takes place now that we have already
        // painted the entire focus cell
        event.detail &= ~SWT.SELECTED;
    }


    private void paintCell(Event event, ViewerCell cell) {
        GC gc = event.gc;

        // The background is the cached selection color on Windows, dark gray on Linux with a dark
        // theme, and gray otherwise; the foreground is the row's own foreground for this column.
        if (Platform.isWindows()) gc.setBackground(selectionBackground);
        else if (Platform.isLinux() && ThemeManager.CURRENT.isDarkTheme()) gc.setBackground(event.display.getSystemColor(SWT.COLOR_DARK_GRAY));
        else gc.setBackground(event.display.getSystemColor(SWT.COLOR_GRAY));

        gc.setForeground(cell.getViewerRow().getForeground(cell.getColumnIndex()));
        // The full erase area is filled only on Windows with a high-contrast theme; elsewhere just
        // the cell rectangle is filled.
        gc.fillRectangle(Platform.isWindows() && ThemeManager.CURRENT.isHighContrastTheme() ? event.getBounds() : cell.getBounds());

        // no selection painting takes place now that we have already
        // painted the entire cell
        event.detail &= ~SWT.SELECTED;
    }


    /**
     * Install a SWT event listener.
     * @param viewer  the table to install listener for
     */
    private void installListener(FocusableTableViewer viewer) {
        Listener listener = event -> {
            // Only erase events of selected items are handled, so unselected cells keep the
            // default erase.
            if ((event.detail & SWT.SELECTED) > 0) {
                ViewerCell focusCell = getFocusCell();
                ViewerCell eventCell = viewer.getCell2(event.item, event.index);

                // Before any focus is set, focusCell is null and every selected cell takes the
                // plain selected-cell paint.
                if (focusCell != null && eventCell.equals(focusCell)) {
                    paintFocusCell(event, eventCell);
                } else {
                    paintCell(event, eventCell);
                }
            }
        };

        viewer.getControl().addListener(SWT.EraseItem, listener);
    }


    private void installListener(RowViewer viewer) {
        Listener listener = event -> {
            if ((event.detail & SWT.SELECTED) > 0) {
                ViewerCell focusCell = getFocusCell();
                ViewerCell eventCell = viewer.getCell2(event.item, event.index);

                if (focusCell != null && eventCell.equals(focusCell)) {
                    paintFocusCell(event, eventCell);
                } else {
                    paintCell(event, eventCell);
                }
            }
        };

        viewer.getControl().addListener(SWT.EraseItem, listener);
    }


    @Override
    protected void focusCellChanged(ViewerCell newCell, ViewerCell oldCell) {
        super.focusCellChanged(newCell, oldCell);
        // Both cells are redrawn so the old one loses the highlight and the new one gains it; a
        // null cell, such as the old cell on first focus, is ignored.
        redrawCell(newCell);
        redrawCell(oldCell);
    }


    private void redrawCell(ViewerCell cell) {
        if (cell != null) {
            try {
                Rectangle rect = cell.getBounds();
                // Column 0 is widened to the control's left edge, so with x 20 and width 80 it
                // redraws 0 to 100; other columns redraw x to x+width. The area also reaches one
                // pixel above the cell.
                int leftX = cell.getColumnIndex() == 0
                                ? 0
					 			: rect.x;
                int rightWidth = cell.getColumnIndex() == 0
                				? rect.x+rect.width
                				: rect.width;
                cell.getControl().redraw(leftX, rect.y - 1, rightWidth, rect.height + 1, true);
            } catch (IllegalArgumentException ex) {
                cell.getControl().redraw();
                Logger.error(ex, "Caught error redrawing table cell.");
            }
        }
    }


    public void setMacFocusEnabled(boolean macFocusEnabled) {
        this.macFocusEnabled = macFocusEnabled;
    }
}

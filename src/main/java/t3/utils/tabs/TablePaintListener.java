/*
 * Draws one table cell for each paint event: the item's image for that column, if it has one, then
 * its text, each centred vertically in the row. The text color comes from the table's own
 * selection state, not from the event's detail flags.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.theming.Theme;

/**
 * Dark theme on Windows: draws each cell's image and text in the theme's text color, which the
 * native painting would draw dark on dark.
 */
class TablePaintListener implements Listener {

    /**
     * Pixels left before the image, and again between the image and the text.
     */
    private static final int GAP = 3;

    private final Composite composite;
    private final boolean fullSelection;
    private final Table table;

    TablePaintListener(Composite composite, boolean fullSelection, Table table) {
        this.composite = composite;
        this.fullSelection = fullSelection;
        this.table = table;
    }

    @Override
    public void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        int x = event.x + GAP;
        Image image = item.getImage(event.index);
        if (image != null) {
            // With a 24-pixel row and a 16-pixel image, the image starts 4 pixels below event.y.
            event.gc.drawImage(image, x, event.y + (event.height - image.getBounds().height) / 2);
            x += image.getBounds().width + GAP;
        }
        // This follows the same rule as TableEraseListener: without full-row selection, only the
        // first column shows as selected.
        boolean selected = table.isSelected(table.indexOf(item)) && (fullSelection || event.index == 0);
        event.gc.setForeground(selected ? event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
                : Theme.getColor("text", composite.getForeground()));
        String text = item.getText(event.index);
        Point extent = event.gc.textExtent(text);
        event.gc.drawText(text, x, event.y + (event.height - extent.y) / 2, true);
    }
}

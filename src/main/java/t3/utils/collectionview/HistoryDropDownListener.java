/*
 * Serves both parts of a drop-down tool item. An arrow click, marked in the event detail, opens
 * the menu below the item; a plain click calls showHistory on the tab.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The arrow opens the history menu; the button opens the query history.
 */
class HistoryDropDownListener extends SelectionAdapter {
    final CollectionTabBase tab;
    private final Menu menu;

    HistoryDropDownListener(CollectionTabBase tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            ToolItem item = (ToolItem) e.widget;
            Rectangle bounds = item.getBounds();
            // The item's bottom-left corner is converted from toolbar to screen coordinates.
            menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        } else {
            tab.showHistory();
        }
    }
}

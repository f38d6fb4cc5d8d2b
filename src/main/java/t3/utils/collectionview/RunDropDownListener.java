/*
 * Serves both parts of the run tool item. An arrow click, marked in the event detail, opens the
 * menu; a plain click runs the query.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The arrow opens the find/findOne/count menu; the button runs the query.
 */
class RunDropDownListener extends SelectionAdapter {
    final CollectionTabBase tab;
    private final ToolBar toolBar;
    private final Menu menu;

    RunDropDownListener(CollectionTabBase tab, ToolBar toolBar, Menu menu) {
        this.tab = tab;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            Rectangle bounds = ((ToolItem) e.widget).getBounds();
            // The position is converted through the toolbar passed in, placing the menu at the
            // item's bottom-left corner on screen.
            menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        } else {
            // Offset 0 together with the tab's page size asks for the first page.
            tab.runQueryPage(tab.pageSize, 0);
        }
    }
}

/*
 * Handles the bookmark tool item, which has a drop-down arrow. A click on the arrow shows the
 * bookmarks menu under the item, and a click on the item itself bookmarks the tab's current query.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The star bookmarks the current query; its arrow opens the bookmarks menu.
 */
final class BookmarkButtonListener extends SelectionAdapter {
    private final SqlTab tab;
    private final ToolBar bar;
    private final Menu menu;

    BookmarkButtonListener(SqlTab tab, ToolBar bar, Menu menu) {
        this.tab = tab;
        this.bar = bar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            // The item's bounds are relative to the toolbar, so the bottom-left corner is turned
            // into screen coordinates to drop the menu just below the item.
            Rectangle bounds = ((ToolItem) e.widget).getBounds();
            menu.setLocation(bar.toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        } else {
            SqlItem item = tab.createSqlItem();
            // createSqlItem can return null, and then nothing is bookmarked.
            if (item != null) {
                tab.bookmarkQuery(item);
            }
        }
    }
}

/*
 * Rebuilds the bookmark drop-down every time it is shown, so it lists what the bookmark store
 * holds at that moment; choosing an entry loads that query into the tab.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.history.QueryItem;

/**
 * Fills the bookmark drop-down of a SQL tab when it opens: the manager, then one item per bookmark.
 */
class BookmarkMenuListener extends MenuAdapter {

    private final SqlTab tab;
    private final Menu menu;

    BookmarkMenuListener(SqlTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Every existing item is disposed first; otherwise each showing would append another copy
        // of the list.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem manage = new MenuItem(menu, SWT.PUSH);
        manage.setText("SQL Query Bookmarks...");
        manage.addListener(SWT.Selection, event -> tab.createHistoryDialog(false).open());
        java.util.List<QueryItem> bookmarks = BookmarkStore.getInstance().findItems("");
        // The separator is added only when at least one bookmark exists, so an empty store leaves
        // just the manager entry.
        if (!bookmarks.isEmpty()) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        for (QueryItem bookmark : bookmarks) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            // A bookmark without a name is labelled by its toString.
            item.setText(bookmark.getName() == null ? bookmark.toString() : bookmark.getName());
            item.addListener(SWT.Selection, event -> {
                tab.applyHistoryItem(bookmark);
                // The bookmark icon is refreshed right after loading, so it reflects the newly
                // applied query.
                tab.updateBookmarkIcon();
            });
        }
    }
}

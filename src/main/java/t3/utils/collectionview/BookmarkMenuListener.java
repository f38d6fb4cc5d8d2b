/*
 * Rebuilds the bookmark menu on every opening, so it reflects the shared bookmark store as it is
 * at that moment. Each item's action calls back into the tab.
 */
package t3.utils.collectionview;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.history.QueryItem;

/**
 * Fills the bookmark menu when it opens: bookmark the query, manage bookmarks, then one item per
 * bookmark that puts it into the query bar.
 */
class BookmarkMenuListener extends MenuAdapter {
    final CollectionTabBase tab;
    private final Menu menu;

    BookmarkMenuListener(CollectionTabBase tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The old items must be disposed first, or each opening would append another copy of every
        // entry.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        add("Bookmark This Query...", () -> tab.bookmarkQuery(tab.buildQueryState()));
        add("Manage Bookmarks...", () -> tab.createHistoryDialog(false, Optional.empty()).open());
        // Bookmarks come from the shared static store, searched with an empty string. The
        // separator is added only when that list is non-empty.
        java.util.List<QueryItem> bookmarks = CollectionTabBase.bookmarks.findItems("");
        if (!bookmarks.isEmpty()) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        for (QueryItem bookmark : bookmarks) {
            // A bookmark without a name is labelled by its toString instead.
            add(bookmark.getName() == null ? bookmark.toString() : bookmark.getName(), () -> {
                // The bookmark button is refreshed after the query is applied, so it matches the
                // newly applied state.
                tab.applyState(bookmark);
                tab.updateBookmarkButton();
            });
        }
    }

    private void add(String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, event -> action.run());
    }
}

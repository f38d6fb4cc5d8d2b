/*
 * Fills the name column with only the first line of a text chosen by sub-tab type: query text or
 * toString for history rows, and the item name for bookmarks.
 */
package t3.utils.history;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.history.QueryItem;
import t3.utils.collectionview.QueryState;

class NameLabelProvider extends ColumnLabelProvider {

    final ItemTable owner;


    NameLabelProvider(final ItemTable owner) {
        this.owner = owner;
    }


    @Override
    public String getText(Object element) {
        if (!(element instanceof QueryItem)) {
            return "";
        }

        if (owner.subTab instanceof HistoryPanel) {

            // Items that are also QueryState show their query text instead of toString.
            if (element instanceof QueryState) {
                QueryState query = (QueryState) element;
                return owner.firstLine(query.getQueryText());
            }
            QueryItem query = (QueryItem) element;
            return owner.firstLine(query.toString());
        }
        if (owner.subTab instanceof BookmarkTab) {
            QueryItem item = (QueryItem) element;
            return owner.firstLine(item.getName());
        }

        // Any other view type fails here instead of showing an empty cell.
        throw new IllegalStateException("Missing sub tab implementation in History/Bookmark Manager Table");
    }
}

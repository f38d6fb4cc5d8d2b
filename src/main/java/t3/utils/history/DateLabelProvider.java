/*
 * Fills the last-modified column with each QueryItem's timestamp, formatted by the owning
 * ItemTable, and with an empty string for any other element.
 */
package t3.utils.history;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.history.QueryItem;

class DateLabelProvider extends ColumnLabelProvider {

    final ItemTable owner;


    DateLabelProvider(final ItemTable owner) {
        this.owner = owner;
    }


    @Override
    public String getText(Object element) {
        if (element instanceof QueryItem) {
            QueryItem query = (QueryItem) element;
            return owner.formatDate(query.getLastModified());
        }

        return "";
    }
}

/*
 * Routes table events to ItemTable: a plain selection goes to onItemSelected with the table's
 * listener, and a default selection applies the selected item.
 */
package t3.utils.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemTableSelectionListener extends SelectionAdapter {

    final ItemTable owner;


    ItemTableSelectionListener(final ItemTable owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(final SelectionEvent event) {
        owner.onItemSelected(event, owner.listener);
    }


    @Override
    public void widgetDefaultSelected(final SelectionEvent event) {
        owner.onDefaultSelected();
    }
}

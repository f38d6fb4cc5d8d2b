/*
 * Selection listener handed to the Query Code tab; any selection in it calls refreshIfChanged on
 * the owning collection tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryCodeSelectionListener extends SelectionAdapter {
    final BaseCollectionTab owner;

    QueryCodeSelectionListener(BaseCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.refreshIfChanged();
    }
}

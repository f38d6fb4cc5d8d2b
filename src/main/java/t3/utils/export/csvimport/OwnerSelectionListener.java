/*
 * Forwards every selection event on its widget to the import dialog's handleSelection, keeping no
 * state of its own.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener extends SelectionAdapter {
    final ImportDialog owner;
    OwnerSelectionListener(ImportDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.handleSelection();
    }
}

/*
 * Listener for the Export menu item that populateMenu adds; selecting it asks the owning tab to
 * export its results.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
	final BaseCollectionTab owner;

	ExportSelectionListener(BaseCollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportResults();
	}
}

/*
 * Listener for the Import menu item, which populateMenu adds only when import is allowed;
 * selecting it opens the window's import task choice.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener extends SelectionAdapter {
	final BaseCollectionTab owner;

	ImportSelectionListener(BaseCollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppWindow.getInstance().chooseImportTask();
	}
}

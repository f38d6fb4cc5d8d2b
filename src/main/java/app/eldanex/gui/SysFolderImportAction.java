/*
 * Selection listener that calls reloadConnections on the owning ConnectionTreeView, with the same
 * behaviour as ServerImportAction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysFolderImportAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	SysFolderImportAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.reloadConnections();
	}
}

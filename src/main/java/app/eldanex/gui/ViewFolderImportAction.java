/*
 * Selection listener tied to one connection tree view from construction on; each widget selection
 * makes that view run reloadConnections.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewFolderImportAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	ViewFolderImportAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.reloadConnections();
	}
}

/*
 * Selection listener tied to one connection tree view; each widget selection calls that view's
 * copyViewsFolder and does nothing else.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewFolderCopyAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	ViewFolderCopyAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyViewsFolder();
	}
}

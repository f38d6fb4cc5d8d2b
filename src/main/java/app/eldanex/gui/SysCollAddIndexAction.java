package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the index editor for the selected system collection (Add Index).
 */
class SysCollAddIndexAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	SysCollAddIndexAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as ModifyIndexAction; the node is read from the window at click time.
		owner.appWindow.editIndex(owner.appWindow.getSelectedItemNode());
	}
}

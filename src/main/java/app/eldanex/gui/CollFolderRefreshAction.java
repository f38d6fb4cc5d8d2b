package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's applySelection when selected.
 */
class CollFolderRefreshAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	CollFolderRefreshAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applySelection();
	}
}

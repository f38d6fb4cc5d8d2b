package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh Selected Item": reloads the selected node from the server.
 */
class CollFolderRefreshAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	CollFolderRefreshAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same refreshSelectedItem call as BucketFolderRefreshAction; no node or event detail is
		// forwarded.
		owner.refreshSelectedItem();
	}
}

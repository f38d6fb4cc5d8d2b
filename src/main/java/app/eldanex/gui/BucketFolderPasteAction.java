/*
 * Forwards each selection to pasteItems() on the owning ConnectionTreeView, the same call
 * CollFolderPasteAction makes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketFolderPasteAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	BucketFolderPasteAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.pasteItems();
	}
}

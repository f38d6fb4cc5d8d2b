/*
 * Forwards each selection to pasteItems() on the owning ConnectionTreeView, ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollFolderPasteAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	CollFolderPasteAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.pasteItems();
	}
}

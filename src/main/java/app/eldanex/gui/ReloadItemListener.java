package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's pasteItems when selected.
 */
class ReloadItemListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	ReloadItemListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.pasteItems();
	}
}

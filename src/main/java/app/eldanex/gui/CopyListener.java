package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's copyIndices when selected.
 */
class CopyListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	CopyListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyIndices();
	}
}

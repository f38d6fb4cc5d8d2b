package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's copyNames when selected.
 */
class MoveListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	MoveListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyNames();
	}
}

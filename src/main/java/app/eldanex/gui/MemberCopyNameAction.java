/*
 * Selection listener that calls copyNames on the ConnectionTreeView it was given, each time it is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberCopyNameAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	MemberCopyNameAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyNames();
	}
}

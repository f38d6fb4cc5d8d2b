/*
 * Selection listener that forwards each selection to openIntelliShell on the owning
 * ConnectionTreeView and ignores the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectNodeListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	SelectNodeListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openIntelliShell();
	}
}

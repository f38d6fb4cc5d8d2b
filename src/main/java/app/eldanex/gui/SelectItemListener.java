/*
 * On every selection of its widget, this listener calls openIntelliShell on the owning
 * ConnectionTreeView.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectItemListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	SelectItemListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openIntelliShell();
	}
}

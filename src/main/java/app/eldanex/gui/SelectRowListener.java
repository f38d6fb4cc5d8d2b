/*
 * Calls openIntelliShell on the owning ConnectionTreeView each time its widget is selected,
 * without looking at the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectRowListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	SelectRowListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openIntelliShell();
	}
}

/*
 * Selection listener that calls pasteItems on the owning ConnectionTreeView each time its widget
 * is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadTreeListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	ReloadTreeListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.pasteItems();
	}
}

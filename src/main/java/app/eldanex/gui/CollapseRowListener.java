/*
 * Selection listener that calls exportSelection on the owning ConnectionTreeView each time its
 * widget is selected, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseRowListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	CollapseRowListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportSelection();
	}
}

/*
 * Selection listener that calls getSelectedItemNode on the owning ConnectionTreeView's appWindow
 * each time its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	ShowHelpListener(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.getSelectedItemNode();
	}
}

/*
 * Selection listener that passes each selection to dropIndices on the application window of the
 * given ConnectionTreeView.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexDropAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	IndexDropAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.dropIndices();
	}
}

/*
 * Selection listener that calls copyIndices on the ConnectionTreeView it was given, each time it
 * is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexCopyAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	IndexCopyAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyIndices();
	}
}

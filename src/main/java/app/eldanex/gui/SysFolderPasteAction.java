/*
 * Selection listener that calls pasteItems on the owning ConnectionTreeView whenever the widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysFolderPasteAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	SysFolderPasteAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.pasteItems();
	}
}

/*
 * Selection listener tied to one connection tree view; each widget selection asks that view's
 * application window to add a view.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewFolderAddAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	ViewFolderAddAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e){
		owner.appWindow.addView();
	}
}

/*
 * Forwards each selection to addBucket() on the owning tree view's appWindow, which is read at
 * click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketFolderAddAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	BucketFolderAddAction(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.owner.appWindow.addBucket();
	}
}

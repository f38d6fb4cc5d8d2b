/*
 * Selection listener that calls copyBucketsFolder() on its ConnectionTreeView for every click,
 * ignoring the event fields.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketFolderCopyAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	BucketFolderCopyAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyBucketsFolder();
	}
}

/*
 * Forwards each selection to dropBuckets() on the tree view's appWindow rather than on the view
 * itself.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketDropAction extends SelectionAdapter 
{
	BucketDropAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.dropBuckets();
	}
}

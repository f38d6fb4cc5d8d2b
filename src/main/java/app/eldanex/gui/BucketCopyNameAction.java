package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates copying names; behaves the same as DbCopyNameAction.
 */
class BucketCopyNameAction extends SelectionAdapter 
{
	BucketCopyNameAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// Copy names 
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Shared with CollCopyNameAction, so bucket and collection name copies go through one
		// call.
		owner.copyNames();
	}
}

/*
 * Selection listener that forwards each click to copyBuckets() on its ConnectionTreeView; the
 * event itself is not inspected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketCopyAction extends SelectionAdapter 
{
	BucketCopyAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.copyBuckets();
	}
}

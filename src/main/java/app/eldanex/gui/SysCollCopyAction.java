/*
 * Selection listener that forwards each selection to copySystemCollections on the owning
 * ConnectionTreeView without looking at the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollCopyAction extends SelectionAdapter 
{
	SysCollCopyAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Copy system collections
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.copySystemCollections();
	}
}

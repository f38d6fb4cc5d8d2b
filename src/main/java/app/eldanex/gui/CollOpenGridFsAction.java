/*
 * Forwards each selection to openSelectedSource() on the owning ConnectionTreeView, the same call
 * BucketOpenGridFsAction makes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollOpenGridFsAction extends SelectionAdapter 
{
	CollOpenGridFsAction(ConnectionTreeView viewer) 
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open View Source Code
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		owner.openSelectedSource();
	}
}

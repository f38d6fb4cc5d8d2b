package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh Selected Item" on a collection: reloads it and its indexes from the server.
 */
class SysCollRefreshAction extends SelectionAdapter 
{
	SysCollRefreshAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Called on every selection event; the listener adds no selection check of its own.
		owner.refreshSelectedCollection();
	}
}

/*
 * Selection listener that calls the tree view's reloadConnections each time it fires; the event
 * itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbImportAction extends SelectionAdapter 
{
	DbImportAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Reload connections
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.reloadConnections();
	}
}

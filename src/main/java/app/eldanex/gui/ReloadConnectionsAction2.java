package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that reloads connections; behaves the same as ReloadConnectionsAction.
 */
class ReloadConnectionsAction2 extends SelectionAdapter 
{
	ReloadConnectionsAction2(ConnectionTreeView viewer)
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

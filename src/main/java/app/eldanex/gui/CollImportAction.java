package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that reloads connections; behaves the same as DbImportAction.
 */
class CollImportAction extends SelectionAdapter 
{
	CollImportAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Reload connections
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// The event is not read, so every trigger of this listener runs the same reload.
		owner.reloadConnections();
	}
}

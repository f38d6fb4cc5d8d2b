package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens collection stats; behaves the same as CollStatsAction.
 */
class SysCollStatsAction extends SelectionAdapter 
{
	SysCollStatsAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open Collection stats
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// appWindow is read at selection time, so it may be assigned after this listener is built.
		owner.appWindow.openCollectionStats();
	}
}

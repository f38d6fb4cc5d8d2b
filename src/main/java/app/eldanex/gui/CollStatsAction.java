/*
 * Selection listener that opens collection statistics through the tree view's appWindow, passing
 * nothing from the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollStatsAction extends SelectionAdapter 
{
	CollStatsAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open Collection stats
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		owner.appWindow.openCollectionStats();
	}
}

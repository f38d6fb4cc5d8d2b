/*
 * Forwards each selection to showConnectionDetails() on the owning ConnectionTreeView, ignoring
 * the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open connection's details / stats
 */
class CollAddViewAction extends SelectionAdapter 
{
	CollAddViewAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	/**
	 * Only widgetSelected is overridden; widgetDefaultSelected stays the adapter's no-op.
	 */
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.showConnectionDetails();
	}
}

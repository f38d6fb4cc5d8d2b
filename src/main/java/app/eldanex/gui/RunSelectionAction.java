/*
 * Routes a widget selection to runSelectionAction on the owning connection tree view, so that view
 * decides what running the selection does.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionAction extends SelectionAdapter
{
	RunSelectionAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.runSelectionAction();
	}
}

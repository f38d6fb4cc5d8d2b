package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that shows connection details; behaves the same as
 * CollAddViewAction.
 */
class ViewAddViewAction extends SelectionAdapter 
{
	ViewAddViewAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Each selection shows the details again; the event and its widget are never read.
		owner.showConnectionDetails();
	}
}

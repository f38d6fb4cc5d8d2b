package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that shows connection details; behaves the same as
 * ShowConnectionDetailsAction.
 */
class ShowConnectionDetailsAction2 extends SelectionAdapter 
{
	ShowConnectionDetailsAction2(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.showConnectionDetails();
	}
}

/*
 * Selection listener that hands each selection to the owning tree view's editConnection; nothing
 * from the event is read and no other state is kept.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollOpenPageSizeAction extends SelectionAdapter 
{
	CollOpenPageSizeAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// edit Connection properties
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.editConnection();
	}
}

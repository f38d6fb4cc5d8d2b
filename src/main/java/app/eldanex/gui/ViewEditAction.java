/*
 * Selection listener that calls openViewProperties on the owning ConnectionTreeView each time the
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewEditAction extends SelectionAdapter 
{
	ViewEditAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// open view Properties
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.openViewProperties();
	}
}

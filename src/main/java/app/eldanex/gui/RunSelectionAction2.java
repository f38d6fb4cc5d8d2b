/*
 * Routes a widget selection to runSelectionAction on the owning connection tree view, the same
 * call RunSelectionAction makes, without inspecting the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionAction2 extends SelectionAdapter 
{
	RunSelectionAction2(ConnectionTreeView viewer)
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

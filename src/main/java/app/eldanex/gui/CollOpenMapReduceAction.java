/*
 * Forwards each selection to openMapReduce() on the owning ConnectionTreeView and ignores the
 * SelectionEvent.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollOpenMapReduceAction extends SelectionAdapter 
{
	CollOpenMapReduceAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// open Map-Reduce Job Editor
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Dispatches on the view, not on its appWindow.
		owner.openMapReduce();
	}
}

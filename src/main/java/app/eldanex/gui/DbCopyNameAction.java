/*
 * Selection listener that calls the tree view's copyNames each time it fires; the event itself is
 * not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbCopyNameAction extends SelectionAdapter 
{
	DbCopyNameAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// Copy names 
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.copyNames();
	}
}

/*
 * Forwards each selection to openShellForSelection() on the owning ConnectionTreeView, ignoring
 * the SelectionEvent.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketOpenShellAction extends SelectionAdapter 
{
	BucketOpenShellAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	/**
	 * Default-selection events keep SelectionAdapter's empty handler.
	 */
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.openShellForSelection();
	}
}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates copying names; behaves the same as CopyNamesAction.
 */
class CopyNamesAction3 extends SelectionAdapter 
{
	CopyNamesAction3(ConnectionTreeView viewer)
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

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens an SQL tab; behaves the same as DbOpenSqlAction.
 */
class ViewOpenSqlAction extends SelectionAdapter 
{
	ViewOpenSqlAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open SQL tab
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// Same call as SysCollOpenSqlAction; the event is never read.
		owner.openSqlTab();
	}
}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens an SQL tab; behaves the same as OpenSqlTabAction.
 */
class OpenSqlTabAction2 extends SelectionAdapter 
{
	OpenSqlTabAction2(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// Open SQL tab
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		owner.openSqlTab();
	}
}

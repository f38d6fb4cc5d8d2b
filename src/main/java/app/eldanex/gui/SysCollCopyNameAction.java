package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates copying names; behaves the same as DbCopyNameAction.
 */
class SysCollCopyNameAction extends SelectionAdapter 
{
	SysCollCopyNameAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Same call as ServerCopyNameAction and MemberCopyNameAction; the event is not used.
		owner.copyNames();
	}
}

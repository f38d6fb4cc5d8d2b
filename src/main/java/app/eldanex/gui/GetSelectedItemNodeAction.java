/*
 * Forwards a widget selection to the application window behind the owning connection tree view by
 * calling its getSelectedItemNode.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GetSelectedItemNodeAction extends SelectionAdapter 
{
	GetSelectedItemNodeAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.getSelectedItemNode();
	}
}

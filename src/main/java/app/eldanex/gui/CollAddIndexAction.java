/*
 * Forwards each selection to appWindow.editIndex(), passing the node that the same appWindow's
 * getSelectedItemNode() returns at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollAddIndexAction extends SelectionAdapter 
{
	CollAddIndexAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.editIndex(owner.appWindow.getSelectedItemNode());
	}
}

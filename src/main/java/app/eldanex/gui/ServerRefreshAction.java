/*
 * Selection listener that calls refreshConnection on the owning tree view, which is the same call
 * RefreshAllAction makes on selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerRefreshAction extends SelectionAdapter 
{
	ServerRefreshAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.refreshConnection();
	}
}

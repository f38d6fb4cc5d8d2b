/*
 * Selection listener whose handler forwards to the owning tree view's application window and calls
 * addDatabase there; the event itself is not inspected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerAddDatabaseAction extends SelectionAdapter 
{
	ServerAddDatabaseAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// Remove selected item (collection or bucket)
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.addDatabase();
	}
}

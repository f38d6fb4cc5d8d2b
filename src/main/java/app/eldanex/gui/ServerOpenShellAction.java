package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens IntelliShell; behaves the same as DbOpenShellAction.
 */
class ServerOpenShellAction extends SelectionAdapter 
{
	ServerOpenShellAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	/**
	 * Assigned in the constructor above and final, so each listener stays bound to one tree view.
	 */
	final ConnectionTreeView owner;
	
	// open IntelliShell
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.openIntelliShell();
	}
}

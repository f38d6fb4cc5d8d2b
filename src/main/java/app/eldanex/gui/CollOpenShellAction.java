package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens IntelliShell through the tree view; behaves the same as
 * DbOpenShellAction.
 */
class CollOpenShellAction extends SelectionAdapter 
{
	CollOpenShellAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// open IntelliShell
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Shares openIntelliShell with the database-level action, so both menus open the shell the
		// same way.
		owner.openIntelliShell();
	}
}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh Selected Item": reloads the selected node from the server.
 */
class SysFolderRefreshAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	SysFolderRefreshAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		// Same call as ViewFolderRefreshAction; a null tree view fails only here, on first
		// selection.
		shell.refreshSelectedItem();
	}
}

/*
 * Selection listener that opens server status by calling openServerStatus on the owning tree
 * view's application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerStatusAction extends SelectionAdapter
{
	final ConnectionTreeView shell;
	
	ServerStatusAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.openServerStatus();
	}
}

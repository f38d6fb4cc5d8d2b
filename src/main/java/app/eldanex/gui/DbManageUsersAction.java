/*
 * Selection listener that calls showUsersTab on the tree view's appWindow each time it fires,
 * ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbManageUsersAction extends SelectionAdapter
{
	final ConnectionTreeView shell;
	
	DbManageUsersAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.showUsersTab();
	}
}

/*
 * Selection listener that calls openDirectReplicaConnection, with no arguments, on the application
 * window of the given ConnectionTreeView.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberConnectAction extends SelectionAdapter
{
	final ConnectionTreeView shell;
	
	MemberConnectAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.openDirectReplicaConnection();
	}
}

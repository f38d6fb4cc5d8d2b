/*
 * Selection listener bound at construction to one ConnectionEntry. Each selection asks the
 * application window, reached through the ConnectionTreeView, to open the server status charts tab
 * for that entry.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionEntry;

class MemberChartsAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	final ConnectionEntry connection;
		
	MemberChartsAction(final ConnectionTreeView shell, final ConnectionEntry connection)
	{
		this.shell = shell;
		this.connection = connection;
	}

	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		shell.appWindow.openServerStatusChartsTab(connection);
	}
}

/*
 * Selection listener that calls openDatabaseStats on the tree view's appWindow each time it fires,
 * ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbStatsAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;

	DbStatsAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.openDatabaseStats();
	}
}

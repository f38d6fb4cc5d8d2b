/*
 * Turns a widget selection into a request for the connection tree view to open its IntelliShell,
 * ignoring the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenIntelliShellListener extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	OpenIntelliShellListener(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openIntelliShell();
	}
}

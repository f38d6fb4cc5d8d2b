/*
 * Turns a widget selection into a request for the connection tree view to open whatever target it
 * has selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectedTargetListener extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	OpenSelectedTargetListener(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openSelectedTarget();
	}
}

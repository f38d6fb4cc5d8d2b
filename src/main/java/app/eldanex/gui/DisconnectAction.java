/*
 * Selection listener that calls the tree view's disconnectSelected each time it fires, ignoring
 * the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	DisconnectAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.disconnectSelected();
	}
}

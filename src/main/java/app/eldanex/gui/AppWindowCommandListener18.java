package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards to the owning window's moveItems; the event itself is ignored.
 */
class AppWindowCommandListener18 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	AppWindowCommandListener18(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.moveItems();
	}
}

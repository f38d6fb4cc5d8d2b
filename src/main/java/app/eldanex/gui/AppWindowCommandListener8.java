package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards to the owning window's deleteDatabase; the event is ignored.
 */
class AppWindowCommandListener8 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	AppWindowCommandListener8(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.deleteDatabase();
	}
}

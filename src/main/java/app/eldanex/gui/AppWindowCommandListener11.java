package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards to the owning window's openSelectedFunction; the event is
 * ignored.
 */
class AppWindowCommandListener11 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	AppWindowCommandListener11(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.openSelectedFunction();
	}
}

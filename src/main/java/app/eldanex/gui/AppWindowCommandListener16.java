package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards to the owning window's copySelectedCollection; the event is
 * ignored.
 */
class AppWindowCommandListener16 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	AppWindowCommandListener16(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.copySelectedCollection();
	}
}

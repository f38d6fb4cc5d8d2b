package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards to the owning window's addValidator; the event itself is
 * ignored.
 */
class AppWindowCommandListener20 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	AppWindowCommandListener20(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.addValidator();
	}
}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards any widget selection to the tree view's openIntelliShell; the
 * event itself is ignored.
 */
class ShellCommandListener1 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	ShellCommandListener1(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openIntelliShell();
	}
}

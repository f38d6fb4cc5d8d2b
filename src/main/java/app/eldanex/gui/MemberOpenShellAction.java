/*
 * Selection listener that calls openIntelliShell on the ConnectionTreeView it was given, each time
 * it is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberOpenShellAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	MemberOpenShellAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openIntelliShell();
	}
}

/*
 * Selection listener that calls copyNames on the ConnectionTreeView it was given, each time it is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexCopyNameAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	IndexCopyNameAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.copyNames();
	}
}

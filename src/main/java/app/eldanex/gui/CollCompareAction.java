/*
 * Forwards each selection to compareSelection() on the appWindow of the ConnectionTreeView stored
 * in shell.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollCompareAction extends SelectionAdapter
{
	final ConnectionTreeView shell;
	
	CollCompareAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.compareSelection();
	}
}

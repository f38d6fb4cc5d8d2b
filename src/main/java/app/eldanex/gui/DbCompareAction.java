/*
 * Selection listener that calls compareSelection on the tree view's appWindow each time it fires,
 * ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbCompareAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	DbCompareAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.compareSelection();
	}
}

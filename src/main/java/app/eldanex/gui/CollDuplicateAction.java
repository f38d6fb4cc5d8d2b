/*
 * Forwards each selection to duplicateCollection() on the appWindow of the ConnectionTreeView held
 * in shell.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollDuplicateAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	CollDuplicateAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.duplicateCollection();
	}
}

/*
 * Forwards each selection to copyCollections() on the ConnectionTreeView held in shell, ignoring
 * the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollCopyAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	CollCopyAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.copyCollections();
	}
}

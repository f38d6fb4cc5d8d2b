/*
 * Forwards each selection to clearCollections() on the tree view's appWindow, which is looked up
 * when the item is chosen.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollClearAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	CollClearAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.clearCollections();
	}
}

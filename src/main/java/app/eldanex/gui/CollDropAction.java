/*
 * Forwards each selection to dropCollections() on the tree view's appWindow; the event's fields
 * are not used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollDropAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	CollDropAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.dropCollections();
	}
}

/*
 * Selection listener that calls the tree view's pasteItems each time it fires, ignoring the
 * event's contents.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbPasteAction extends SelectionAdapter
{
	final ConnectionTreeView shell;
	
	DbPasteAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.pasteItems();
	}
}

/*
 * Selection listener that reaches through the tree view to its appWindow and calls
 * renameCollection there on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollRenameAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	CollRenameAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.renameCollection();
	}
}

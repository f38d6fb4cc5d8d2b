/*
 * On each selection, calls refreshAndUpdate and then refreshSelectedDatabase on the owning
 * ConnectionTreeView, in that order.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeSelectionListener extends SelectionAdapter
{
	final ConnectionTreeView shell;
	
	TreeSelectionListener(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.refreshAndUpdate();
		shell.refreshSelectedDatabase();
	}

}

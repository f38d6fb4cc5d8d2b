/*
 * Forwards any widget selection to the given connection tree view, which fetches its selected item
 * node through its appWindow field.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowCommandListener19 extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	AppWindowCommandListener19(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.getSelectedItemNode();
	}
}

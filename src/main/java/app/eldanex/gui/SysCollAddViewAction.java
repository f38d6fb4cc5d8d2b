/*
 * Selection listener that calls showConnectionDetails on the owning ConnectionTreeView each time
 * the widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollAddViewAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	SysCollAddViewAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.showConnectionDetails();
	}
}

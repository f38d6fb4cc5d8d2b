/*
 * Selection listener that calls openSqlTab on the owning ConnectionTreeView each time the widget
 * is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollOpenSqlAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	SysCollOpenSqlAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openSqlTab();
	}
}

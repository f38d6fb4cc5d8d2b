/*
 * Selection listener that calls reloadConnections on the owning ConnectionTreeView, the same call
 * that ServerImportAction and SysFolderImportAction make.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollImportAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	SysCollImportAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.reloadConnections();
	}
}

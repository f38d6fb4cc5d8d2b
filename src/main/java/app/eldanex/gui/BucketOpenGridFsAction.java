/*
 * Forwards each selection to openSelectedSource() on the ConnectionTreeView held in shell, which
 * is the view, not a Shell.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BucketOpenGridFsAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	BucketOpenGridFsAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openSelectedSource();
	}
}

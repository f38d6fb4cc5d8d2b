/*
 * Selection listener tied to one connection tree view; each widget selection has the view's
 * application window run the reschema task type.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.task.TaskType2;

class ViewReschemaAction extends SelectionAdapter
{
	final ConnectionTreeView shell;
					
	ViewReschemaAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
		
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.appWindow.runTask(TaskType2.RESCHEMA);
	}
}

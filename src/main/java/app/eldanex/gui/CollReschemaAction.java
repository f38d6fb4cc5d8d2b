/*
 * Selection listener that asks the tree view's appWindow to run the RESCHEMA task; only the task
 * type is passed, nothing from the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.task.TaskType2;

class CollReschemaAction extends SelectionAdapter 
{
	CollReschemaAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.runTask(TaskType2.RESCHEMA);
	}
}

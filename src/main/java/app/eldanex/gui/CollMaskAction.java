/*
 * Calls runTask() on the tree view's appWindow with TaskType2.DATA_MASKING on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.task.TaskType2;

/** 
 * "Data Masking" tool tree menu item.
 */
class CollMaskAction extends SelectionAdapter 
{
	CollMaskAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// The task type is constant, and the selected node is not passed here.
		owner.appWindow.runTask(TaskType2.DATA_MASKING);
	}
}

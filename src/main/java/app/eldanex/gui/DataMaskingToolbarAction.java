/*
 * Handles selection of the data-masking toolbar entry. It records the click under that icon's id
 * with the usage logger, then asks the host window to run the data-masking task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;
import t3.f.task.TaskType2;

/** 
 * "Data Masking" menu item on the toolbar.
 */
class DataMaskingToolbarAction extends SelectionAdapter 
{
	DataMaskingToolbarAction(AppWindow host)
	{
		super();
		
		this.host = host;
	}
	
	final AppWindow host;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.DATAMASKING.getId());
		host.runTask(TaskType2.DATA_MASKING);
	}
}

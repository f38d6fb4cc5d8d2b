/*
 * Handles tasks toolbar clicks by recording a usage event, then switching the window to its tasks
 * tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class TasksToolbarListener extends SelectionAdapter
{
	final AppWindow toolbar;
	
	TasksToolbarListener(final AppWindow toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		// Recorded before the tab switch, so analytics see the click even if opening the tab
		// fails.
		UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.TASKS.getId());
		toolbar.openTasksTab();
	}
}

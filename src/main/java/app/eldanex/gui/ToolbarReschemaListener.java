/*
 * Handles a click on the RESCHEMA toolbar icon. It first records the click with the usage logger
 * under that icon's id, then asks the AppWindow to run the RESCHEMA task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.task.TaskType2;
import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class ToolbarReschemaListener extends SelectionAdapter {
	final AppWindow owner;

	ToolbarReschemaListener(AppWindow owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.RESCHEMA.getId());
		owner.runTask(TaskType2.RESCHEMA);
	}
}

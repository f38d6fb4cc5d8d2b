/*
 * Handles the schedule button by forwarding each click to the controller's scheduleTask, with no
 * logging or checks of its own.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScheduleTaskListener extends SelectionAdapter {

	final TaskToolbar toolbar;

	ScheduleTaskListener(TaskToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		toolbar.controller.scheduleTask();
	}
}

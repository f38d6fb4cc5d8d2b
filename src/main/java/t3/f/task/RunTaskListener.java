/*
 * Handles the toolbar's run-all button: logs the click under the task name, then starts a full run
 * through the controller.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageLogger;

class RunTaskListener extends SelectionAdapter {

	final TaskToolbar toolbar;
	final String taskName;

	RunTaskListener(TaskToolbar toolbar, String taskName) {
		this.toolbar = toolbar;
		this.taskName = taskName;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		// Passing true separates this full run from the run-selected path.
		UsageLogger.INSTANCE.logRunTaskUnits(toolbar.controller.getDisplayName(), taskName, true);
		toolbar.controller.run();
	}
}

/*
 * Handles the toolbar's run-selected button by logging the click and then delegating to the
 * controller's selection run.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageLogger;

class RunSelectionListener extends SelectionAdapter {

	final TaskToolbar toolbar;
	final String taskName;

	RunSelectionListener(TaskToolbar toolbar, String taskName) {
		this.toolbar = toolbar;
		this.taskName = taskName;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		// The false flag marks a partial run; the run-all listener passes true here.
		UsageLogger.INSTANCE.logRunTaskUnits(toolbar.controller.getDisplayName(), taskName, false);
		toolbar.controller.runSelection();
	}
}

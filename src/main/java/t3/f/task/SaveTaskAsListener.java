/*
 * Handles the save-as button by telling the controller whether its task already has a name.
 */
package t3.f.task;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveTaskAsListener extends SelectionAdapter {

	final TaskToolbar toolbar;

	SaveTaskAsListener(TaskToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		// isNotEmpty is false for both a null and an empty task name.
		toolbar.controller.saveTaskAndSchedule(StringUtils.isNotEmpty(toolbar.controller.getTaskName()));
	}
}

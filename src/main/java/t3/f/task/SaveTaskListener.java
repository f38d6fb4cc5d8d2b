/*
 * Handles the save button by forwarding every click straight to the controller's save, ignoring
 * the event itself.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveTaskListener extends SelectionAdapter {

	final TaskToolbar toolbar;

	SaveTaskListener(TaskToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		toolbar.controller.save();
	}
}

/*
 * Handles the Cancel button of the unsaved-changes dialog by setting its return code to CANCEL; it
 * never calls close itself.
 */
package t3.f.task;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {
	final UnsavedChangesDialog dialog;

	CancelListener(UnsavedChangesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.setReturnCode(Window.CANCEL);
	}
}

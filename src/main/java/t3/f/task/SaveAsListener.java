/*
 * Handles the Save As button: it marks the dialog cancelled, closes it, and then starts the task's
 * save flow.
 */
package t3.f.task;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAsListener extends SelectionAdapter {

	final UnsavedChangesDialog dialog;

	SaveAsListener(UnsavedChangesDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.setReturnCode(Window.CANCEL);
		// The dialog is closed before saveTask runs, so whatever that save flow opens does not
		// appear over this dialog.
		dialog.close();
		dialog.task.saveTask(false, true);
	}
}

/*
 * Handles the Save button by saving the owning TaskDialog first and then setting the return code
 * to CANCEL, without closing the dialog.
 */
package t3.f.task;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveListener extends SelectionAdapter {
	final UnsavedChangesDialog dialog;

	SaveListener(UnsavedChangesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.task.save();
		dialog.setReturnCode(Window.CANCEL);
	}
}

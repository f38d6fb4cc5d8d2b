/*
 * Handles the Discard button by setting the return code to OK and closing the dialog; of the four
 * buttons, only this one leaves OK as the result.
 */
package t3.f.task;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiscardListener extends SelectionAdapter {
	final UnsavedChangesDialog dialog;

	DiscardListener(UnsavedChangesDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}
}

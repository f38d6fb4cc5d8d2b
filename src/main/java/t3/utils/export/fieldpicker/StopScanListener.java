/*
 * Handles the "Stop scan" button. It shows the stopping message, cancels the shared scan task and
 * disables the button, which stays disabled until a scan callback enables it again.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {
    final FieldPicker picker;

	StopScanListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.scanStatusLabel.setText("QueryForge is stopping the scan...");
		picker.scanStatusLabel.requestLayout();
		picker.scanTask.cancel();
		picker.stopScanButton.setEnabled(false);
	}
}

/*
 * Copies the state of the cursor-timeout checkbox into the dialog's disableCursorTimeout field
 * each time the box is toggled, so getExportOptions and saveDefaults see it.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CursorTimeoutListener extends SelectionAdapter {

    final ExportOptionsDialog dialog;

    CursorTimeoutListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.disableCursorTimeout = dialog.cursorTimeoutCheckbox.getSelection();
    }

}

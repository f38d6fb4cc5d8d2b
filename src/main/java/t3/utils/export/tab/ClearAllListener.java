package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Empties the file name pattern. setText re-runs file name validation.
 */
class ClearAllListener extends SelectionAdapter {

    final ExportOptionsDialog dialog;

    ClearAllListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Sets an empty string rather than null, which SWT Text.setText rejects.
        dialog.fileNameText.setText("");
    }
}

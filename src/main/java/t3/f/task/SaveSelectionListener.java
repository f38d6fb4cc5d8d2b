/*
 * Handles the Save button. It rebuilds the schedule from the visible controls, and only when
 * validation passes does it set the OK return code and close the dialog.
 */
package t3.f.task;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {

    final ScheduleDialog editor;

    SaveSelectionListener(ScheduleDialog editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.refreshPreview();
        if (editor.validateSchedule()) {
            editor.setReturnCode(IDialogConstants.OK_ID);
            editor.close();
        }
    }
}

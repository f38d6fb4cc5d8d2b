/*
 * Rebuilds the dialog's schedule and preview whenever the recurring page's time widget changes.
 * The zone label is left untouched.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RecurringTimeListener extends SelectionAdapter {

    final ScheduleDialog editor;

    RecurringTimeListener(ScheduleDialog editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.refreshPreview();
    }
}

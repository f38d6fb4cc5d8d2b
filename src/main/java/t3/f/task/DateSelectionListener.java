/*
 * When the date changes, rebuilds the dialog's schedule and preview from the controls, then
 * refreshes the zone abbreviation beside the one-off time.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DateSelectionListener extends SelectionAdapter {

    final ScheduleDialog editor;

    DateSelectionListener(ScheduleDialog editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.refreshPreview();
        editor.updateSummary();
    }
}

/*
 * Rebuilds the dialog's schedule and preview whenever a time widget changes. ScheduleDialog
 * attaches it to the daily page's time widget.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OnceTimeListener extends SelectionAdapter {

    final ScheduleDialog editor;

    OnceTimeListener(ScheduleDialog editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.refreshPreview();
    }
}

/*
 * Adapts an SWT selection event to a plain Runnable. Each widgetSelected call runs the stored
 * action and ignores the event's details.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

    final Runnable action;
    final ScheduleDialog editor;

    ComboSelectionListener(ScheduleDialog editor, Runnable action) {
        this.editor = editor;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}

/*
 * Selection listener for the Unschedule toolbar item: each click clears the schedules of the tab's
 * selected tasks, asking for confirmation when several are selected.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnscheduleTaskListener extends SelectionAdapter {

    final LocalTasksTab tab;

    UnscheduleTaskListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.unscheduleSelectedTasks();
    }
}

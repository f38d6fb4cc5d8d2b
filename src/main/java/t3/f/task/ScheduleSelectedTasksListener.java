/*
 * Selection listener for the Schedule toolbar item: each click hands the tab's selected tasks to
 * scheduling through scheduleSelectedTasks.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScheduleSelectedTasksListener extends SelectionAdapter {

    final LocalTasksTab tab;

    ScheduleSelectedTasksListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.scheduleSelectedTasks();
    }
}

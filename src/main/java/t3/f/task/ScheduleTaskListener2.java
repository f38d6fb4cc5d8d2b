package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Schedule" item: schedules the tab's currently selected tasks.
 */
class ScheduleTaskListener2 extends SelectionAdapter {

    final LocalTasksTab tab;

    ScheduleTaskListener2(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.scheduleSelectedTasks();
    }
}

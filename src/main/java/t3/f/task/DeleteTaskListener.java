/*
 * Selection listener for the Delete toolbar item: each click hands control to the tab's
 * deleteSelectedTasks, which asks for confirmation first.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteTaskListener extends SelectionAdapter {

    final LocalTasksTab tab;

    DeleteTaskListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.deleteSelectedTasks();
    }
}

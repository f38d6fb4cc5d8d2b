/*
 * Selection listener for the New Task toolbar item: each click opens the tab's task type choice
 * through createTask.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskListener extends SelectionAdapter {

    final LocalTasksTab tab;

    NewTaskListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.createTask();
    }
}

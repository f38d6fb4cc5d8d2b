/*
 * Selection listener for the Clone toolbar item: each click asks the owning tab to clone its
 * selected tasks.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloneTaskListener extends SelectionAdapter {

    final LocalTasksTab tab;

    CloneTaskListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.cloneSelectedTasks();
    }
}

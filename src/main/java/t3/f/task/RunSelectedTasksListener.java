/*
 * Selection listener for the Run toolbar item: each click asks the owning tab to run its currently
 * selected tasks.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectedTasksListener extends SelectionAdapter {

    final LocalTasksTab tab;

    RunSelectedTasksListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.runSelectedTasks();
    }
}

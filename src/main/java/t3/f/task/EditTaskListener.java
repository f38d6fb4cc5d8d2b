/*
 * Selection listener for the Edit toolbar item: each click asks the owning tab to edit its
 * selected tasks.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditTaskListener extends SelectionAdapter {

    final LocalTasksTab tab;

    EditTaskListener(LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.editSelectedTasks();
    }
}

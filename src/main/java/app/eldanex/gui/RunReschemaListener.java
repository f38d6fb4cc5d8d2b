/*
 * Menu selection listener that has the application window run a task of the reschema task type
 * each time it is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.task.TaskType2;

class RunReschemaListener extends SelectionAdapter {
    final MainMenu window;
    RunReschemaListener(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        this.window.appWindow.runTask(TaskType2.RESCHEMA);
    }
}

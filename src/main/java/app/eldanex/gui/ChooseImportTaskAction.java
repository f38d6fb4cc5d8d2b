/*
 * Menu selection listener that, through the owning main menu, has the application window choose an
 * import task on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChooseImportTaskAction extends SelectionAdapter {
    final MainMenu window;
    ChooseImportTaskAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.chooseImportTask();
    }
}

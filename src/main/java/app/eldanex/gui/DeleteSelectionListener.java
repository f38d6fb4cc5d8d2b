/*
 * Menu selection handler that asks the main window to drop databases. The main window decides
 * which databases are affected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {
    final MainMenu owner;


    DeleteSelectionListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.dropDatabases();
    }
}

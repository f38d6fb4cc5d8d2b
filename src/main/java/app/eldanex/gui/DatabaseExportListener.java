/*
 * Menu selection listener that exports the tree view's current selection, reaching the tree
 * through the main menu's appWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseExportListener extends SelectionAdapter {
    final MainMenu owner;


    DatabaseExportListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getTreeView().exportSelection();
    }
}

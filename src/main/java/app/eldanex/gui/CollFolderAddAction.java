/*
 * Forwards each selection to createCollection() on the owning tree view's appWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollFolderAddAction extends SelectionAdapter {
    final ConnectionTreeView owner;


    CollFolderAddAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.createCollection();
    }
}

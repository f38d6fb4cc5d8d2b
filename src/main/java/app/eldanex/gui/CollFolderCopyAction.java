/*
 * Forwards each selection to copyCollectionsFolder() on the ConnectionTreeView owner.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollFolderCopyAction extends SelectionAdapter {
    final ConnectionTreeView owner;


    CollFolderCopyAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.copyCollectionsFolder();
    }
}

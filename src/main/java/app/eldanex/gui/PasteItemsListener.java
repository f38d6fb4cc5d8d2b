/*
 * Menu selection handler that asks the connection tree view to paste items. The tree view decides
 * what is pasted and where.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteItemsListener extends SelectionAdapter {
    final MainMenu owner;


    PasteItemsListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getTreeView().pasteItems();
    }
}

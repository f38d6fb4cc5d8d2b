package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
    final MainMenu owner;


    ExportSelectionListener(MainMenu owner) {
        this.owner = owner;
    }

    /**
     * Exports the current tree selection.
     */
    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getTreeView().exportSelection();
    }
}

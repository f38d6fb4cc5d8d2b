/*
 * Menu selection handler whose only action is to call addDatabase on the main window, which it
 * reaches through the owning menu.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
    final MainMenu owner;


    RemoveSelectionListener(MainMenu owner) {
        this.owner = owner;
    }

    /**
     * Calls the same removal as AppWindowJvListener.
     */
    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.addDatabase();
    }
}

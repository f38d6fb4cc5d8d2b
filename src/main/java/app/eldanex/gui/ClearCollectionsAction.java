/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's clear-collections operation.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearCollectionsAction extends SelectionAdapter {
    final MainMenu window;
    ClearCollectionsAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.clearCollections();
    }
}

/*
 * Selection listener that calls duplicateCollection on the main menu's appWindow on each
 * selection, ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateCollectionAction extends SelectionAdapter {
    final MainMenu window;
    DuplicateCollectionAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.duplicateCollection();
    }
}

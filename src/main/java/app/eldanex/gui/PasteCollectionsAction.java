/*
 * Menu selection listener that asks the application window to open the selected document for the
 * session's active tab on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteCollectionsAction extends SelectionAdapter {
    final MainMenu window;
    PasteCollectionsAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openSelectedDocument(window.session.getActiveTab());
    }
}

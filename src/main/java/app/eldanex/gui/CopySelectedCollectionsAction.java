/*
 * Menu selection listener that asks the application window to open the default collection for the
 * session's active tab on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedCollectionsAction extends SelectionAdapter {
    final MainMenu window;
    CopySelectedCollectionsAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openDefaultCollection(window.session.getActiveTab());
    }
}

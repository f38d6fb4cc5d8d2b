/*
 * Menu selection listener that passes the session's active tab to the application window's
 * tab-activation handler each time it is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyIndexAction extends SelectionAdapter {
    final MainMenu window;
    CopyIndexAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.onTabActivated(window.session.getActiveTab());
    }
}

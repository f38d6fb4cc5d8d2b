/*
 * Menu selection listener that asks the application window to open an SQL tab for the session's
 * active tab on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropAction extends SelectionAdapter {
    final MainMenu window;
    DropAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openSqlTabForTab(window.session.getActiveTab());
    }
}

/*
 * Menu selection listener that asks the application window to open a file tab for the session's
 * active tab on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectedItemAction extends SelectionAdapter {
    final MainMenu window;
    SelectedItemAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openFileTab(window.session.getActiveTab());
    }
}

/*
 * Menu selection listener that asks the application window's connection tree view to show
 * connection details on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowConnectionDetailsMenuAction extends SelectionAdapter {
    final MainMenu window;
    ShowConnectionDetailsMenuAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.getTreeView().showConnectionDetails();
    }
}

/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it opens current operations.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenCurrentOperationsAction extends SelectionAdapter {
    final MainMenu window;
    OpenCurrentOperationsAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openCurrentOperations();
    }
}

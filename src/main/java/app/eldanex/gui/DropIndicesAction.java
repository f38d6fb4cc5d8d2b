/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's drop-indices operation.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropIndicesAction extends SelectionAdapter {
    final MainMenu window;
    DropIndicesAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.dropIndices();
    }
}

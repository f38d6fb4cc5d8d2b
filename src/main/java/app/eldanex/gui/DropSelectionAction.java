/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's drop-selection operation.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropSelectionAction extends SelectionAdapter {
    final MainMenu window;
    DropSelectionAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.dropSelection();
    }
}

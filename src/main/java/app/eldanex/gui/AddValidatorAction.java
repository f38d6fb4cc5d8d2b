/*
 * Menu selection listener that forwards every selection, through the owning main menu, to the
 * application window's add-validator operation.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddValidatorAction extends SelectionAdapter {
    final MainMenu window;
    AddValidatorAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.addValidator();
    }
}

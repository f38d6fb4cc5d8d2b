/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it opens the selected function.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectedFunctionAction extends SelectionAdapter {
    final MainMenu window;
    OpenSelectedFunctionAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openSelectedFunction();
    }
}

/*
 * Menu selection handler that closes the main window's shell, so the window goes through SWT's
 * normal close handling.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseShellListener extends SelectionAdapter {
    final MainMenu owner;


    CloseShellListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getShell().close();
    }
}

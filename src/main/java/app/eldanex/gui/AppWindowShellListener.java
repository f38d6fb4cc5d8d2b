/*
 * Menu selection handler that asks the main window to open its help dialog, parented to the shell
 * of the owning menu's session.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowShellListener extends SelectionAdapter {
    final MainMenu owner;


    AppWindowShellListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.openHelpDialog(this.owner.session.getShell());
    }
}

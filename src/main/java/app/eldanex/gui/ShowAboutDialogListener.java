/*
 * Menu selection handler that opens the about dialog over the session's shell with null as its
 * second argument. Unlike OpenAboutAction, it does not activate the shell first.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.preferences.AboutDialog;

class ShowAboutDialogListener extends SelectionAdapter {
    final MainMenu owner;


    ShowAboutDialogListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        AboutDialog.open(this.owner.session.getShell(), null);
    }
}

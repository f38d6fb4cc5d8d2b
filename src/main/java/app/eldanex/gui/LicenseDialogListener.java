/*
 * Menu selection handler that opens the license dialog over the session's shell, passing false as
 * its boolean argument.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.lic.gui.dialogs.LicenseDialog;

class LicenseDialogListener extends SelectionAdapter {
    final MainMenu owner;


    LicenseDialogListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        LicenseDialog.open(this.owner.session.getShell(), false);
    }
}

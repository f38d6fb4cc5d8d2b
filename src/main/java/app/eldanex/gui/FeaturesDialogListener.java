/*
 * Menu selection handler that creates a new features dialog on each click and opens it on the main
 * window's shell. The dialog starts at the FEATURES section and gets null as its third argument.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.dialogs.DialogSection;
import t3.eldanex.gui.dialogs.FeaturesDialog;

class FeaturesDialogListener extends SelectionAdapter {
    final MainMenu owner;


    FeaturesDialogListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        new FeaturesDialog(this.owner.appWindow.getShell(), DialogSection.FEATURES, null).open();
    }
}

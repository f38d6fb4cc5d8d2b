/*
 * Runs a manual update check on a named background thread and keeps its menu item disabled until
 * the check returns. A disabled item fires no selection, so the user cannot start a second check
 * while one is still running.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import mongo.utils.NamedThread;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.online.updates.UpdateManager;

class ManualUpdateCheckListener extends SelectionAdapter {
    final ExtendedMenuItem updateButton;
    final MainMenu owner;


    ManualUpdateCheckListener(MainMenu owner, ExtendedMenuItem updateButton) {
        this.owner = owner;
        this.updateButton = updateButton;
    }

    public void widgetSelected(final SelectionEvent event) {
        this.updateButton.setEnabled(false);
        final ExtendedMenuItem menuItem = this.updateButton;
        (new NamedThread(() -> {
            UpdateManager.getInstance().performManualUpdateCheck();
            // SWT widgets may only be touched on the UI thread, so re-enabling the item is posted
            // back with asyncExec, and the disposal check covers a menu closed in the meantime. If
            // the update check throws, this line is never reached and the item stays disabled.
            Display.getDefault().asyncExec(() -> {
                if(!menuItem.isDisposed()) {
                    menuItem.setEnabled(true);
                }

            });
        }, "performManualUpdateCheck")).start();
    }
}

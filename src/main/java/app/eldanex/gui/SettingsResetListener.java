/*
 * Menu selection handler that shows the what's-new view. It reaches the main window through
 * AppWindow.getInstance() rather than through its owning menu.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsResetListener extends SelectionAdapter {
    final MainMenu owner;


    SettingsResetListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        AppWindow.getInstance().showWhatsNew();
    }
}

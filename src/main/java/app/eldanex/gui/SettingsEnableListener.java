/*
 * Menu selection handler that shows the quickstart. It reaches the main window through
 * AppWindow.getInstance() rather than through its owning menu.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsEnableListener extends SelectionAdapter {
    final MainMenu owner;


    SettingsEnableListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        AppWindow.getInstance().showQuickstart();
    }
}

/*
 * Submenu entry handler that MenuShownAdapter builds for one direct connection. Selecting the
 * entry opens the server status charts tab for the stored connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionEntry;

class ChartsConnectionListener extends SelectionAdapter {
    final ConnectionEntry connection;
    /**
     * Leads through the adapter's owner to the MainMenu and then to the main window.
     */
    final MenuShownAdapter menuOwner;


    ChartsConnectionListener(MenuShownAdapter menuOwner, ConnectionEntry connection) {
        this.menuOwner = menuOwner;
        this.connection = connection;
    }

    public void widgetSelected(SelectionEvent event) {
        this.menuOwner.owner.appWindow.openServerStatusChartsTab(this.connection);
    }
}

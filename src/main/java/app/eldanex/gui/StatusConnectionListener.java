/*
 * Submenu entry handler that MenuShownAdapter builds once for each direct connection. Selecting
 * the entry opens the server status tab for the connection stored in the constructor.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionEntry;

class StatusConnectionListener extends SelectionAdapter {
    final ConnectionEntry connection;
    /**
     * Leads through the adapter's owner to the MainMenu and then to the main window.
     */
    final MenuShownAdapter menuOwner;


    StatusConnectionListener(MenuShownAdapter menuOwner, ConnectionEntry connection) {
        this.menuOwner = menuOwner;
        this.connection = connection;
    }

    public void widgetSelected(SelectionEvent event) {
        this.menuOwner.owner.appWindow.openServerStatusTab(this.connection);
    }
}

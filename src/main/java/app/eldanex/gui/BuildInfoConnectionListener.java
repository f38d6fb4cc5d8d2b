/*
 * Submenu entry handler that MenuShownAdapter builds for one direct connection. Selecting the
 * entry opens the main window's server info tab for that connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionEntry;

class BuildInfoConnectionListener extends SelectionAdapter {
    /**
     * Set once in the constructor, so each cascade entry keeps the connection it was built for.
     */
    final ConnectionEntry connection;
    final MenuShownAdapter menuOwner;


    BuildInfoConnectionListener(MenuShownAdapter menuOwner, ConnectionEntry connection) {
        this.menuOwner = menuOwner;
        this.connection = connection;
    }

    /**
     * The build-info submenu entry opens the build info tab for its connection.
     */
    public void widgetSelected(SelectionEvent event) {
        this.menuOwner.owner.appWindow.openServerInfoTab(this.connection);
    }
}

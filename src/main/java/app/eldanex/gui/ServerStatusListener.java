/*
 * Handler for the push-style server status item that MenuShownAdapter creates for at most one
 * direct connection. It opens server status without passing a connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerStatusListener extends SelectionAdapter {
    final MenuShownAdapter menuOwner;


    ServerStatusListener(MenuShownAdapter menuOwner) {
        this.menuOwner = menuOwner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.menuOwner.owner.appWindow.openServerStatus();
    }
}

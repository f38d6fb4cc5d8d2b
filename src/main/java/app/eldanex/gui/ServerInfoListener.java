/*
 * Handler for the push-style server info item that MenuShownAdapter creates for at most one direct
 * connection. It opens server info without passing a connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerInfoListener extends SelectionAdapter {
    final MenuShownAdapter menuOwner;


    ServerInfoListener(MenuShownAdapter menuOwner) {
        this.menuOwner = menuOwner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.menuOwner.owner.appWindow.openServerInfo();
    }
}

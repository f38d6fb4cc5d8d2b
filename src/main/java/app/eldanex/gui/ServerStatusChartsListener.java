/*
 * Handler for the push-style server status charts item that MenuShownAdapter creates for at most
 * one direct connection. It opens the charts without passing a connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerStatusChartsListener extends SelectionAdapter {
    final MenuShownAdapter menuOwner;


    ServerStatusChartsListener(MenuShownAdapter menuOwner) {
        this.menuOwner = menuOwner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.menuOwner.owner.appWindow.openServerStatusCharts();
    }
}

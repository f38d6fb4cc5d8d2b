/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's database statistics opener.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDatabaseStatsAction extends SelectionAdapter {
    final MainMenu window;
    OpenDatabaseStatsAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openDatabaseStats();
    }
}

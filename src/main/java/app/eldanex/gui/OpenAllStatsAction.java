/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's open-all-stats operation.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenAllStatsAction extends SelectionAdapter {
    final MainMenu window;
    OpenAllStatsAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openAllStats();
    }
}

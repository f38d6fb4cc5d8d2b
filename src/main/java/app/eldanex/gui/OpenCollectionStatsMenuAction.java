/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it opens collection statistics.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenCollectionStatsMenuAction extends SelectionAdapter {
    final MainMenu window;
    OpenCollectionStatsMenuAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openCollectionStats();
    }
}

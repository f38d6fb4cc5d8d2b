/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it shows the users tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowUsersTabAction extends SelectionAdapter {
    final MainMenu window;
    ShowUsersTabAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.showUsersTab();
    }
}

/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it shows the roles tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowRolesTabAction extends SelectionAdapter {
    final MainMenu window;
    ShowRolesTabAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.showRolesTab();
    }
}

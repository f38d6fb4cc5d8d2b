/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it shows index properties.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowIndexPropertiesAction extends SelectionAdapter {
    final MainMenu window;
    ShowIndexPropertiesAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.showIndexProperties();
    }
}

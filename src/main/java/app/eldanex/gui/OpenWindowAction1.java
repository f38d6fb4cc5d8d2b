package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that asks the main window to create a collection; the event itself is
 * not read.
 */
class OpenWindowAction1 extends SelectionAdapter {
    final MainMenu window;
    OpenWindowAction1(MainMenu window2) {
        this.window = window2;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.createCollection();
    }
}

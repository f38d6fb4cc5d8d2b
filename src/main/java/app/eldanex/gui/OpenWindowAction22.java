package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that copies items through the main window; the event is ignored.
 */
class OpenWindowAction22 extends SelectionAdapter {
    final MainMenu window;
    OpenWindowAction22(MainMenu window2) {
        this.window = window2;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.clearCollections();
    }
}

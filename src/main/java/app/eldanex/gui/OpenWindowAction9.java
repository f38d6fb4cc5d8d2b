package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that refreshes the aggregate view through the main window; the event is
 * ignored.
 */
class OpenWindowAction9 extends SelectionAdapter {
    final MainMenu window;
    OpenWindowAction9(MainMenu window2) {
        this.window = window2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openCurrentOperations();
    }
}

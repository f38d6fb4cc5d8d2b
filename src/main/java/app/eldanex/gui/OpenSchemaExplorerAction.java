package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that opens the schema explorer through the main window; the event is
 * ignored.
 */
class OpenSchemaExplorerAction extends SelectionAdapter {
    final MainMenu window;
    OpenSchemaExplorerAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openSchemaExplorer();
    }
}

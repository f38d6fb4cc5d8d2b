/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window so it opens the schema explorer.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSchemaExplorerMenuAction extends SelectionAdapter {
    final MainMenu window;
    OpenSchemaExplorerMenuAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.openSchemaExplorer();
    }
}

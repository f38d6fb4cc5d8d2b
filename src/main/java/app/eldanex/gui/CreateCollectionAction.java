/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's collection creation.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateCollectionAction extends SelectionAdapter {
    final MainMenu window;
    CreateCollectionAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.createCollection();
    }
}

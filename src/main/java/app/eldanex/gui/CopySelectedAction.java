/*
 * Menu selection listener that asks the application window's tree view to copy its selection
 * whenever the item is chosen.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedAction extends SelectionAdapter {
    final MainMenu window;
    CopySelectedAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.getTreeView().copySelected();
    }
}

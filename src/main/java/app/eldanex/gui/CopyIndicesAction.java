/*
 * Menu selection listener that asks the application window's connection tree view to copy indices
 * on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyIndicesAction extends SelectionAdapter {
    final MainMenu window;
    CopyIndicesAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.getTreeView().copyIndices();
    }
}

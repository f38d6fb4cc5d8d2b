package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that copies the selected indices in the tree view.
 */
class CopyIndicesAction extends SelectionAdapter {
    final MainMenu window;
    CopyIndicesAction(MainMenu window2) {
        this.window = window2;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.getTreeView().copyIndices();
    }
}

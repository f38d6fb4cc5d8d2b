/*
 * Menu selection listener that asks the application window's connection tree view to export its
 * current selection on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionMenuAction extends SelectionAdapter {
    final MainMenu window;
    ExportSelectionMenuAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.getTreeView().exportSelection();
    }
}

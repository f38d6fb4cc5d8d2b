/*
 * Menu selection listener with two routes. When the connection tree has focus, it opens a shell
 * for the tree selection. Otherwise it checks the session's active component and, only if that is
 * a reference cell, opens a reference view for the cell's database, collection and reference id.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.selection.ReferenceCell;
import t3.utils.async.components.ActiveComponent;

class ContextActionListener extends SelectionAdapter {
    final MainMenu window;
    ContextActionListener(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (window.appWindow.getTreeView().isFocused()) {
            window.appWindow.getTreeView().openShellForSelection();
        } else {
            ActiveComponent component = window.session.getActiveComponent();
            if (component instanceof ReferenceCell) {
                ReferenceCell cell = (ReferenceCell) component;
                window.appWindow.openReferenceView(window.session, cell.getDatabaseName(), cell.getCollectionName(),
                        cell.getReferenceId());
            }
        }
    }
}

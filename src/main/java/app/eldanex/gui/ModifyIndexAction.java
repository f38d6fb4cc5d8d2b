package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that opens the index editor for the tree selection (Modify Index).
 */
class ModifyIndexAction extends SelectionAdapter {
    /**
     * The selected node is read at click time through MainMenu.appWindow; no node is stored here.
     */
    final MainMenu window;
    ModifyIndexAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The returned node is not used.
        window.appWindow.editIndex(window.appWindow.getSelectedItemNode());
    }
}

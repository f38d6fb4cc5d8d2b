/*
 * Switches the active docs view, looked up through MainMenu, to tree mode; when no active view is
 * found, the menu is left unchanged.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;

/** Switches to tree view. */
class TreeViewListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new tree view listener.
     *
     * @param menu the context
     */
    TreeViewListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        if (docsView != null) {
            docsView.setViewMode(DocsViewMode.TREE);

            // Only once the switch is confirmed is the tree item checked and the table and JSON
            // items cleared.
            if (docsView.isTreeViewMode()) {
                this.context.treeViewItem.setSelection(true);
                this.context.tableViewItem.setSelection(false);
                this.context.jsonViewItem.setSelection(false);
            }
        }
    }

}

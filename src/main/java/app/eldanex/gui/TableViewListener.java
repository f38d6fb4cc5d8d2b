/*
 * Switches the active docs view, looked up through MainMenu, to table mode and then marks only the
 * table menu item as checked, so at most one of the three view-mode items stays selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;

/** Switches to table view. */
class TableViewListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new table view listener.
     *
     * @param menu the context
     */
    TableViewListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        if (docsView != null) {
            docsView.setViewMode(DocsViewMode.TABLE);

            // Runs after setViewMode so the checked item reflects the mode the view really
            // entered, not just the request.
            if (docsView.isTableViewMode()) {
                this.context.treeViewItem.setSelection(false);
                this.context.tableViewItem.setSelection(true);
                this.context.jsonViewItem.setSelection(false);
            }
        }
    }

}

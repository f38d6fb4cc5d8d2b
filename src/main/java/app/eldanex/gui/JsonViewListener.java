/*
 * Switches the active docs view, looked up through MainMenu, to JSON mode and then marks only the
 * JSON menu item as checked.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;

/** Switches to json view. */
class JsonViewListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new json view listener.
     *
     * @param menu the context
     */
    JsonViewListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        if (docsView != null) {
            docsView.setViewMode(DocsViewMode.JSON);

            // Checked after setViewMode, so the three menu items change only if the view actually
            // entered JSON mode; otherwise they keep their prior state.
            if (docsView.isJsonViewMode()) {
                this.context.treeViewItem.setSelection(false);
                this.context.tableViewItem.setSelection(false);
                this.context.jsonViewItem.setSelection(true);
            }
        }
    }

}

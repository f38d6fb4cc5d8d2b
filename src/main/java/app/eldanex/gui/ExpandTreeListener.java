package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewState;

/** Expands doc's tree. */
class ExpandTreeListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new expand tree listener.
     *
     * @param menu the context
     */
    ExpandTreeListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        // With no active view the click does nothing.
        if (docsView != null) {
            DocsViewState state = docsView.getState();
            // Either expandability flag is enough to expand the tree.
            if (state.isTreeExpandable() || state.isNestedExpandable()) {
                docsView.expandTree();
            }
        }
    }

}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewState;

/** Finds a string in docs. */
class DocsSearchListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new docs search listener.
     *
     * @param menu the context
     */
    DocsSearchListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        if (docsView != null) {
            DocsViewState state = docsView.getState();
            // Document search takes precedence over text search when both are enabled; with
            // neither enabled nothing happens.
            if (state.isDocumentSearchEnabled()) {
                docsView.searchDocuments();
            } else if (state.isTextSearchEnabled()) {
                docsView.searchText();
            }
        }
    }

}

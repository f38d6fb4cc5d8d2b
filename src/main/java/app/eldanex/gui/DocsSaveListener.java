package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

/** Saves modified docs. */
class DocsSaveListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new docs save listener.
     *
     * @param menu the context
     */
    DocsSaveListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        // Saving is skipped when no view is active.
        if (docsView != null) {
            docsView.saveDocs();
        }
    }

}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

/** Exports current docs. */
class ExportDocsListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new export docs listener.
     *
     * @param menu the context
     */
    ExportDocsListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        // With no active view there is nothing to export.
        if (docsView != null) {
            docsView.exportDocs();
        }
    }

}

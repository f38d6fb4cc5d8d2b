package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

/** Prints the active docs view. */
class DocsPrintListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new docs print listener.
     *
     * @param main the context
     */
    DocsPrintListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        // With no active view there is nothing to print and the click is ignored.
        if (docsView != null) {
            docsView.print();
        }
    }

}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

/** Collapses details panel. */
class HideDetailsListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new hide details listener.
     *
     * @param menu the context
     */
    HideDetailsListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        // With no active view the click does nothing.
        if (docsView != null) {
            docsView.hideDetails();
        }
    }

}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewState;

/** Shows or hides the selection of the active docs view, depending on its state. */
class ViewSelectionToggleListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new view selection toggle listener.
     *
     * @param menu the context
     */
    ViewSelectionToggleListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        // With no active view the click does nothing.
        if (docsView != null) {
            DocsViewState state = docsView.getState();
            // Show is checked first, so when both show and hide are possible the selection is
            // shown; when neither is, nothing happens.
            if (state.canShowSelection()) {
                docsView.showSelection();
            } else if (state.canHideSelection()) {
                docsView.hideSelection();
            }
        }
    }

}

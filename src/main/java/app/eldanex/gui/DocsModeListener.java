package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewState;

/** Toggles editor mode (tree, json or editor). */
class DocsModeListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new docs mode listener.
     *
     * @param main the context
     */
    DocsModeListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsView docsView = this.context.findActiveView();
        if (docsView != null) {
            DocsViewState state = docsView.getState();
            // The checks run in order tree, json, editor, so the first available mode wins; if
            // none is available the mode stays unchanged.
            if (state.isTreeModeAvailable()) {
                docsView.switchToTreeMode();
            } else if (state.isJsonModeAvailable()) {
                docsView.switchToJsonMode();
            } else if (state.isEditorModeAvailable()) {
                docsView.switchToEditorMode();
            }
        }
    }

}

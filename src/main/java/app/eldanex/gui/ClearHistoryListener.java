package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Clears history. */
class ClearHistoryListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new clear history listener.
     *
     * @param menu the context
     */
    ClearHistoryListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // This acts on the tree view and needs no active docs view.
        this.context.appWindow.getTreeView().clearHistory();
    }

}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Switches the tree view to hidden mode. */
class CloseWindowListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new close window listener.
     *
     * @param main the context
     */
    CloseWindowListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // This acts on the tree view regardless of which docs view is active.
        this.context.appWindow.getTreeView().hiddenMode();
    }

}

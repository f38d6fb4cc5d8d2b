package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the server status tab. */
class HideWindowListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new hide window listener.
     *
     * @param main the context
     */
    HideWindowListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // This always uses the menu's session and does not check for an active view.
        this.context.appWindow.openServerStatusTab(this.context.session);
    }

}

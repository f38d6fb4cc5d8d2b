package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the server status charts tab. */
class ShowPanelListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new show panel listener.
     *
     * @param menu the context
     */
    ShowPanelListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // This does not depend on an active docs view; it always uses the menu's session.
        this.context.appWindow.openServerStatusChartsTab(this.context.session);
    }

}

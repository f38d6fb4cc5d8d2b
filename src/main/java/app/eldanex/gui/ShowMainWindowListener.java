package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Toggles the tool bar. */
class ShowMainWindowListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new show main window listener.
     *
     * @param menu the context
     */
    ShowMainWindowListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Each click flips the toolbar's visibility.
        this.context.appWindow.toggleToolBar();
    }

}

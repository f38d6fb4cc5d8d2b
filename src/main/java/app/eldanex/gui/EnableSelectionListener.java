package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ui.tabs.TabItemHost;

/** Enables selected tab item. */
class EnableSelectionListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new enable selection listener.
     *
     * @param main the context
     */
    EnableSelectionListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        TabItemHost tabItemHost = this.context.session.getTabItemHost();
        // With no tab item host nothing is changed.
        if (tabItemHost != null) {
            tabItemHost.setSelectionEnabled(true);
        }
    }

}

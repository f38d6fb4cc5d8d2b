package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

/** Logs the toolbar click and shows the roles tab. */
class ToolbarRunListener extends SelectionAdapter {

    /** Reference to the context. */
    final AppWindow toolbar;

    /**
     * Creates a new toolbar run listener.
     *
     * @param appWindow the context
     */
    ToolbarRunListener(final AppWindow appWindow) {
        this.toolbar = appWindow;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The click is logged before the tab is shown, so it is recorded even if showing the tab
        // fails.
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.ROLES.getId());
        this.toolbar.showRolesTab();
    }

}

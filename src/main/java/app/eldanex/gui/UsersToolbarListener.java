/*
 * Toolbar selection listener that holds the application window directly rather than a main menu.
 * It records the click under the users icon id with the usage logger, then shows the users tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class UsersToolbarListener extends SelectionAdapter {
    final AppWindow toolbarActions;
    UsersToolbarListener(AppWindow toolbarActions2) {
        this.toolbarActions = toolbarActions2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.USERS.getId());
        toolbarActions.showUsersTab();
    }
}

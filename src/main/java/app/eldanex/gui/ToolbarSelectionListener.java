/*
 * Toolbar selection listener whose only action is to ask the app window to expand its pane; the
 * event's details are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {
    final AppWindow appWindow;

    ToolbarSelectionListener(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Forward to the main app window
        appWindow.expandPane();
    }
}

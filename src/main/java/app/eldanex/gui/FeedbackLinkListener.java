/*
 * Handles the feedback toolbar button. Each selection first records the click under the feedback
 * icon's id. It then opens the feedback address from AppLinks with the operating system's default
 * handler through SWT Program.launch.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;
import t3.utils.links.AppLinks;

class FeedbackLinkListener extends SelectionAdapter {
    final AppWindow appWindow;

    FeedbackLinkListener(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.FEEDBACK.getId());

        AppLinks appLinks = AppLinks.getInstance();
        Program.launch(appLinks.getFeedbackUrl());
    }
}

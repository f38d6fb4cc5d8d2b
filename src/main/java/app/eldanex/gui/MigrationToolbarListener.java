/*
 * Toolbar click handler that records a click on the SQLTOMONGO icon in the usage log. It then asks
 * the host to run the MIGRATION_FROM_SQL task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.task.TaskType2;
import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class MigrationToolbarListener extends SelectionAdapter {
    final ConvertMenuAction migrationHost;


    MigrationToolbarListener(ConvertMenuAction migrationHost) {
        this.migrationHost = migrationHost;
    }

    public void widgetSelected(SelectionEvent event) {
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.SQLTOMONGO.getId());
        // Logging happens first, so the click is counted even if starting the task fails.
        this.migrationHost.host.runTask(TaskType2.MIGRATION_FROM_SQL);
    }
}

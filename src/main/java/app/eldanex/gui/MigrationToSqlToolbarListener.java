/*
 * Toolbar selection listener that first records the click with the usage logger under the
 * migration-to-SQL icon id. It then has the owner's host run the migration-to-SQL task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.f.task.TaskType2;
import t3.utils.analytics.UsageLogger;

class MigrationToSqlToolbarListener extends SelectionAdapter {
    final ConvertMenuAction toolbarOwner;
    MigrationToSqlToolbarListener(ConvertMenuAction toolbarOwner2) {
        this.toolbarOwner = toolbarOwner2;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.MONGOTOSQL.getId());
        toolbarOwner.host.runTask(TaskType2.MIGRATION_TO_SQL);
    }
}

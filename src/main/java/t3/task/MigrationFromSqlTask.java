/*
 * Keeps a SQL-to-MongoDB migration job as a saved task, created only through the create and
 * fromMap factories. The saved map carries a version that must be 1 and the job under "job", and
 * the task takes its id from the job. Before a run, hasConnections requires the SQL connection as
 * well as the listed target connection, and the confirmation dialogs count the job's units.
 * execute then runs every unit and logs any failure rather than throwing.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.TabManager;
import app.utils.connman.ConnectionLocators;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskType;
import t3.f.task.TaskType2;
import t3.utils.dataset.DatasetJob;

/**
 * A saved SQL to MongoDB migration: its job with the units to migrate.
 */
public final class MigrationFromSqlTask extends Task {
    private static final int VERSION = 1;

    private final DatasetJob job;

    private MigrationFromSqlTask(String name, DatasetJob job) {
        // The task id is the job id, so task and job are identified by the same value.
        super(job.getId(), name);
        this.job = job;
    }

    private MigrationFromSqlTask(Map m) {
        super(m);
        // A missing or different version, such as 2, rejects the whole map.
        if (!Integer.valueOf(VERSION).equals(m.get("version"))) {
            throw new IllegalArgumentException("Version " + m.get("version") + " is not supported.");
        }
        this.job = DatasetJob.fromMap((Map) m.get("job"));
    }

    public static MigrationFromSqlTask create(String name, DatasetJob job) {
        return new MigrationFromSqlTask(name, job);
    }

    static MigrationFromSqlTask fromMap(Map m) {
        return new MigrationFromSqlTask(m);
    }

    /** A copy, so edits to it never reach the task. */
    public DatasetJob getJob() {
        return job.copy();
    }

    @Override
    protected Map toMap() {
        Map m = super.toMap();
        m.put("version", VERSION);
        m.put("job", job.toMap(true));
        return m;
    }

    @Override
    public void register() {
        if (isUsable()) {
            TabManager.getInstance().openMigrationFromSqlTab(this);
        }
    }

    /** The target connection must be saved, and so must the SQL connection. */
    @Override
    public boolean hasConnections() {
        return super.hasConnections() && ConnectionLocators.getInstance().find(job.getConnectionId()) != null;
    }

    @Override
    public List<UUID> getConnectionIds() {
        // Only the MongoDB target is listed, and a job with no target yields an empty list; the
        // SQL connection is checked in hasConnections instead.
        return job.getTargetConnectionId() == null ? ImmutableList.of() : ImmutableList.of(job.getTargetConnectionId());
    }

    @Override
    public boolean hasExecutionPermission(Shell shell) {
        // The dialog is told how many units the job holds, for example 3 for a job of three units.
        return TaskDialogs.confirmMigrationFrom(shell, job.getUnits().size(), TaskType.JOB_EXECUTION);
    }

    @Override
    public boolean hasSchedulingPermission(Shell shell) {
        return TaskDialogs.confirmMigrationFrom(shell, job.getUnits().size(), TaskType.JOB_SCHEDULING);
    }

    /** Runs all units of the job; failures are logged. */
    @Override
    public void execute(Instant tick) {
        if (!isReady()) {
            return;
        }
        try {
            job.run(job.getUnits());
        } catch (Exception e) {
            Logger.error(e, "Error when executing the SQL migration");
        }
    }

    @Override
    public TaskType2 getTaskType() {
        return TaskType2.MIGRATION_FROM_SQL;
    }

    @Override
    public String getSummary() {
        // Counts units only, so two units read "2 import unit(s) from SQL to MongoDB".
        return job.getUnits().size() + " import unit(s) from SQL to MongoDB";
    }
}

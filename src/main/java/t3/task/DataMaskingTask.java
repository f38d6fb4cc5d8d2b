package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.TabManager;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskType;
import t3.f.task.TaskType2;
import t3.utils.state.PersistedState;

/**
 * Entity of the Data Masking task used to schedule Data Masking
 * operations as well as execute them immediately.
 *
 * @see Task
 */
public class DataMaskingTask extends Task {
    
    /**
     * Written by toMap and required to match exactly when a saved task is loaded.
     */
    private static final int VERSION = 1;
    
    private final DataMaskingJob job;
    private static final String TASK_NAME = "DataMaskingTask";
    
    public DataMaskingTask(String name, DataMaskingJob job) {
        super(name);
        this.job = job;
    }
    
    protected DataMaskingTask(Map<String, Object> map) {
        super(map);
        
        Object version = map.get("version");
        // The stored value must equal the Integer 1; a Long 1 is not equal to it. A map without
        // "version" throws NullPointerException here.
        if (version.equals(VERSION)) {
            this.job = DataMaskingJob.fromMap((Map<String, Object>) map.get("dataMaskingJob"));
        }
        else {
            throw new IllegalArgumentException("Version " + version + " is not supported");
        }
    }
    
    /**
     * We use the opportunity to make a defensive copy of
     * the Data Masking job.
     *
     * @return job definition
     */
    public DataMaskingJob getJobDefinition() {
        // Returns a copy, so changes made by the caller do not reach the job stored in the task.
        return job.copy();
    }
    
    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // These keys must match the ones read in the map constructor.
        map.put("version", VERSION);
        map.put("dataMaskingJob", job.toMap());
        return map;
    }
    
    public DataMaskingTask asDataMaskingTask() {
        return (DataMaskingTask) super.duplicate();
    }
    
    /**
     * Hands the Data Masking task to the tab manager when it is usable.
     */
    @Override
    public void register() {
        if (isUsable()) {
            TabManager.getInstance().openDataMaskingTab(this);
        }
    }
    
    /**
     * Checks whether the user has permission to execute the given Data Masking task.
     *
     * @param shell widget shell
     * @return whether the execution of the Data Masking task should proceed
     */
    @Override
    public boolean hasExecutionPermission(Shell shell) {
        return TaskDialogs.confirmDataMasking(shell, job.getIncludedUnits(), TaskType.JOB_EXECUTION);
    }
    
    /**
     * Checks whether the user has permission to schedule the given Data Masking task.
     *
     * @param shell widget shell
     * @return whether the scheduling of the Data Masking task should proceed
     */
    @Override
    public boolean hasSchedulingPermission(Shell shell) {
        return TaskDialogs.confirmDataMasking(shell, job.getIncludedUnits(), TaskType.JOB_SCHEDULING);
    }
    
    /**
     * Executes the Data Masking job previously configured.
     *
     * @param createdAt instant of creation
     */
    @Override
    public void execute(Instant createdAt) {
        // Does nothing when the task is not ready. Exceptions from the job are logged and not
        // rethrown, so the caller sees no failure.
        if (isReady()) {
            try {
                job.run();
            } catch (Exception e) {
                Logger.error(e, "Error when executing Data Masking");
            }
        }
    }

    @Override
    public void prepare(Shell shell) {
        // Shows the document limit dialog only when isLicensed returns true.
        if (MaskingDialogs.isLicensed()) {
            MaskingDialogs.showDocumentLimitDialog(shell);
        }
    }

    @Override
    public TaskType2 getTaskType() {
        return TaskType2.DATA_MASKING;
    }
    
    @Override
    public String getSummary() {
        return job.getSummary();
    }
    
    @Override
    public List<UUID> getConnectionIds() {
        // Only the source connection is reported.
        return ImmutableList.of(job.getSourceConnectionId());
    }
    
    @Override
    public PersistedState getState() {
        return new DataMaskingTaskType(this);
    }
    
    @Override
    public Task duplicate() {
        return asDataMaskingTask();
    }
}

/*
 * Holds an ordered list of masking units and the source and target connection ids they share, and
 * runs units as export pipelines that copy each source collection through masking into the target.
 * Each unit registers the job as its observer, so a change in a unit reaches update, which
 * re-broadcasts through notifyObservers to the job's own observers and optional change listener;
 * the mutating methods here do the same. validate is meant to be called before runUnits, which
 * starts one thread per unit under a common parent progress task. toMap and fromMap turn the job
 * and its units into a versioned map and back, and copy uses that round trip.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.common.TaskException;
import t3.scheduler.TaskUtils;
import t3.task.MaskingDialogs;
import t3.eldanex.gui.events.ChangeListener;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.observer.Observable;
import t3.eldanex.gui.observer.Observer;
import mongo.utils.AppPaths;
import mongo.utils.ListUtils;
import mongo.utils.NamedThread;
import mongo.utils.PluralText;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.exports.config.ExportConfig;
import t3.utils.importexport.pipeline.execution.ExportPipeline;
import t3.utils.importexport.pipeline.sink.CollectionSink;
import t3.utils.importexport.pipeline.task.DefaultImportExportTask;
import t3.utils.importexport.pipeline.task.ImportExportTask;
import t3.utils.progress.ProgressManager;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.swt.AsyncUtils;

/**
 * Represents a collection of data masking units.
 */
public class DataMaskingJob implements Observer, Observable {


    /**
     * Version written by toMap; fromMap accepts this version and any lower one.
     */
    private static final int FILE_VERSION = 2;
    private UUID sourceConnectionId;
    private UUID targetConnectionId;
    private final List<DataMaskingUnit> units = new ArrayList<>();
    /**
     * Only stored and returned here; it stays null until setRunState is called.
     */
    private RunState runState; // may be null

    private final List<Observer> observers = new ArrayList<>();
    /**
     * A single listener, called after all observers in notifyObservers; null means there is none.
     */
    private ChangeListener changeListener;

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
        notifyObservers();
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
        notifyObservers();
    }

    public void addUnit(DataMaskingUnit unit) {
        units.add(unit);
        notifyObservers();
    }

    /**
     * A read-only view backed by the live list, so later changes show through it; all changes go
     * through the methods of this class.
     */
    public List<DataMaskingUnit> getUnits() {
        return Collections.unmodifiableList(units);
    }

    /**
     * row must lie between 0 and the current size inclusive, or addAll throws
     * IndexOutOfBoundsException; observers are notified only when the list changed, so an empty
     * list sends nothing.
     */
    public void insertUnits(List<DataMaskingUnit> units, int row) {
        if(this.units.addAll(row, units)) {
            notifyObservers();
        }
    }

    public void moveUnitsBefore(List<DataMaskingUnit> units, DataMaskingUnit before) {
        ListUtils.moveBefore(this.units, units, before);
    }

    public void moveUnitsAfter(List<DataMaskingUnit> units, DataMaskingUnit after) {
        ListUtils.moveAfter(this.units, units, after);
    }

    public void removeUnit(DataMaskingUnit unit) {
        if(units.remove(unit)) {
            notifyObservers();
        }
    }

    /**
     * removeAll drops every occurrence of each given unit; observers are notified only if at least
     * one of them was present.
     */
    public void removeUnits(List<DataMaskingUnit> units) {
        if(this.units.removeAll(units)) {
            notifyObservers();
        }
    }

    /**
     * Returns a new list in job order; run executes exactly these units.
     */
    public List<DataMaskingUnit> getIncludedUnits() {
        return units.stream()
		.filter(DataMaskingUnit::isIncludedInJob)
		.collect(Collectors.toList());
    }

    /**
     * Units whose target database and collection names both equal their source names.
     */
    public List<DataMaskingUnit> getInPlaceUnits() {
        return units.stream()
                .filter(DataMaskingUnit::isSameNamespace)
                .collect(Collectors.toList());
    }

    /**
     * Collects every problem instead of stopping at the first one, so the caller can show them
     * all. connection is only passed on to each unit's own checks. Example: no source, no target
     * and an empty unitsToRun give three issues.
     */
    public List<ValidationIssue> validate(Connection connection, List<DataMaskingUnit> unitsToRun) {
        List<ValidationIssue> issues = new ArrayList<>();
        UUID sourceConnectionId = getSourceConnectionId();

        if (sourceConnectionId == null) {
            issues.add(new ValidationIssue("No source connection provided", "Please select a MongoDB source connection"));
        } else {
            // An id that is set can still fail here if the connection has since been removed from
            // the connection manager.
            if (ConnectionManager.getInstance().find(sourceConnectionId) == null) {
                issues.add(new ValidationIssue("Failed to retrieve connection",
                        "The source connection set for this Data Masking operation is no longer saved in the connection manager. Please select a valid MongoDB source connection.")
                );
            }
        }

        UUID connectionId = getTargetConnectionId();

        if (connectionId == null) {
            issues.add(new ValidationIssue("No target connection provided", "Please select a MongoDB target connection"));
        } else {
            if (ConnectionManager.getInstance().find(connectionId) == null) {
                issues.add(new ValidationIssue("Failed to retrieve connection",
                        "The target connection set for this Data Masking operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.")
                );
            }
        }

        if (unitsToRun.isEmpty()) {
            issues.add(new ValidationIssue("No data masking units", "There are no data masking units to be run"));
        }

        for (DataMaskingUnit unit : unitsToRun) {
            issues.addAll(unit.validate(connection));
        }

        return issues;
    }

    /**
     * Returns as soon as the threads are started; the work runs asynchronously and reports through
     * the progress tasks.
     */
    public void runUnits(List<DataMaskingUnit> unitsToRun) {
        UsageLogger.INSTANCE.logDataMaskingExecuted(unitsToRun);
        ProgressManager taskManager = AppWindow.getInstance().getTaskManager();
        // Parent task; the task of each data masking unit is added as its child
        ProgressTask dataMaskingTask = taskManager.newTask()
                .onSuccess(ignored -> {
                    // Refreshes the target connection in the UI once the parent task is done, since
                    // units write collections there.
                    AsyncUtils.asyncExec(() -> AppWindow.getInstance().getController().refreshConnection(getTargetConnectionId()));
                    return null;
                })
                .title("Data Masking")
                .options(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description("Data Masking " + PluralText.pluralize(unitsToRun.size(), "unit"))
                .build();

        // Map of connection IDs to ConnectionHandles, so we can reuse source connections from prior units.
        Map<UUID, ConnectionHandle> connMap = new ConcurrentHashMap<>();

        // Each unit gets its own thread, so units connect and run concurrently; connMap is the
        // only state the threads share.
        for (DataMaskingUnit unit : unitsToRun) {
            NamedThread thread = new NamedThread(() -> {
                // The ids are read when the thread runs, and they are the same for every unit, so
                // connMap holds at most two entries; if source and target are the same connection,
                // both sides share one handle.
                UUID sourceConnectionId = getSourceConnectionId();
                UUID targetConnectionId = getTargetConnectionId();

                // Reuse any prior source connection handle if it matches the current unit, otherwise find one anew.
                ConnectionHandle srcHandle;
                if (connMap.containsKey(sourceConnectionId)) {
                    srcHandle = connMap.get(sourceConnectionId);
                } else {
                    srcHandle = ConnectionHandles.of(
                            ConnectionManager.getInstance().find(sourceConnectionId));
                }
                // Storing the handle lets later units reuse it instead of building another one
                // from the connection manager.
                connMap.put(sourceConnectionId, srcHandle);

                ConnectionHandle destHandle;
                if (connMap.containsKey(targetConnectionId)) {
                    destHandle = connMap.get(targetConnectionId);
                } else {
                    destHandle = ConnectionHandles.of(
                            ConnectionManager.getInstance().find(targetConnectionId));
                }
                connMap.put(targetConnectionId, destHandle);

                try {
                    // Connecting happens on this worker thread so the UI does not block; a failure
                    // jumps to the catch and fails the parent task.
                    Connection sourceConnection = srcHandle.connect();
                    // The pipeline is built and handed to the task runner on the UI thread.
                    AsyncUtils.runOnUiThread(() -> {
                        ExportConfig exportConfig = ExportConfig.ofNamespace(unit.getSource().getDatabase(), unit.getSource().getCollection());

                        if (MaskingDialogs.isLicensed()) {
                            // Only when MaskingDialogs.isLicensed returns true does the export get
                            // TaskUtils.DEFAULT_OPTIONS; otherwise the config keeps what
                            // ofNamespace set.
                            exportConfig.setOptions(TaskUtils.DEFAULT_OPTIONS);
                        }

                        ImportExportTask exportTask = new DefaultImportExportTask(sourceConnection, exportConfig, true, true);

                        // Masked documents overwrite whatever the target collection already holds.
                        CollectionSink collSink = new CollectionSink(destHandle,
                                unit.getTarget().getDatabase(),
                                unit.getTarget().getCollection(),
                                ExportInsertionMethod.OVERWRITE_EXISTING);

                        // The log name uses the unit's 1-based position in unitsToRun: the second
                        // unit, with source collection orders, gives DM_orders_unit_2.log.
                        Path logPathRelative = Paths.get("DM_" + unit.getSource().getCollection() + "_unit_" + (unitsToRun.indexOf(unit) + 1) + ".log");
                        Path logPathAbsolute = AppPaths.resolveFile(logPathRelative.toString());
                        // Without a writable data folder the unit runs without a log file.
                        File logFile = logPathAbsolute == null ? null : logPathAbsolute.toFile();

                        // The processor sits between the export and the collection sink and masks
                        // documents with the mapping's units, logging to logFile when it exists.
                        MaskingLogProcessor maskingLogProcessor = new MaskingLogProcessor(collSink, unit.getMapping().getUnits(), logFile);

                        // A child of the parent task, so finishing it advances the parent's count.
                        ProgressTask dataMaskingUnitTask = taskManager.newTask()
                                .parent(dataMaskingTask)
                                .title(exportTask.getDisplayString())
                                .options(ProgressOption.ADD_PROGRESS_AT_END, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                .description("Masking documents")
                                .build();

                        if (logFile != null) {
                            // The log path is attached to the task only when there is a log file.
                            dataMaskingUnitTask.setPath(logFile.toPath());
                        }

                        ExportPipeline exportPipeline = new ExportPipeline(exportTask, maskingLogProcessor);

                        AppWindow.getInstance().getController().getTaskRunner().run(exportPipeline, dataMaskingUnitTask);
                    });
                } catch (Exception ex) {
                    Logger.error(ex);
                    // Failure is reported against the parent task, since this unit's child task is
                    // never created when connecting fails.
                    AsyncUtils.runOnUiThread(() -> dataMaskingTask.fail("Failed to connect", ex));
                }
            }, "DataMaskingRunner::runDataMasking");

            thread.start();
        }

        // Shown at once, while the threads may still be connecting.
        AppWindow.getInstance().showTaskView();
    }

    /**
     * A deep copy made through toMap and fromMap, so units are rebuilt rather than shared; they
     * keep their ids because version 2 maps include _id. Returns null if fromMap throws
     * TaskException.
     */
    public DataMaskingJob copy() {

        try {
            return fromMap(this.toMap());
        } catch (TaskException e) {

            Logger.error(e);
        }
        return null;
    }

    /**
     * A null id is stored as an empty string, and parseUuid maps a blank string back to null.
     */
    private static String uuidToString(UUID connectionId) {
        if(connectionId == null) return "";
        return connectionId.toString();
    }

    /**
     * A non-blank string that is not a UUID makes UUID.fromString throw IllegalArgumentException.
     */
    private static UUID parseUuid(String strConnectionId) {
        if(PluralText.isBlank(strConnectionId) || strConnectionId == null) return null;
        return UUID.fromString(strConnectionId);
    }

    public RunState getRunState() {
        return runState;
    }

    public void setRunState(RunState runState) {
        this.runState = runState;
    }

    /**
     * Runs the included units
     */
    public void run() {
        // Units whose includedInJob is false are skipped.
        this.runUnits(this.getIncludedUnits());
    }

    public boolean isSameConnection() {
        // Expects a source id to be set; a null source throws NullPointerException, while a null
        // target gives false.
        return sourceConnectionId.equals(targetConnectionId);
    }

    public static DataMaskingJob fromMap(Map map) {
        // version must be stored as an Integer; any version above FILE_VERSION goes straight to
        // the TaskException.
        int version = (int) map.get("version");
        if(version <= FILE_VERSION) {
            DataMaskingJob dmJob = new DataMaskingJob();
            // The fields are set directly, so loading sends no notifications for them.
            dmJob.sourceConnectionId = parseUuid((String)map.get("sourceConnectionId"));
            dmJob.targetConnectionId = parseUuid((String)map.get("targetConnectionId"));

            try {
                List<DataMaskingUnit> deserializedDataMaskingUnits = ((List<Map>)map.get("dmUnits")).stream()
                        .map(unit -> DataMaskingUnit.fromMap(dmJob, unit))
                        .collect(Collectors.toList());

                dmJob.units.addAll(deserializedDataMaskingUnits);
                return dmJob;
            } catch (UnsupportedOperationException ex) {
                Logger.error(ex);
            }
        }
        throw new TaskException("DataMaskingJob: invalid file version: " + version);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", FILE_VERSION);
        map.put("sourceConnectionId", uuidToString(sourceConnectionId));
        map.put("targetConnectionId", uuidToString(targetConnectionId));
        // Units are serialized in list order, and fromMap restores that order.
        map.put("dmUnits", units.stream().map(DataMaskingUnit::toMap).collect(Collectors.toList()));

        return map;
    }

    public String getSummary() {
        // Only the source connection is named; if it is missing, a placeholder is printed instead
        // of failing.
        ConnectionConfig sourceConnection = ConnectionManager.getInstance().find(getSourceConnectionId());

        StringBuilder sb = new StringBuilder();
        sb.append("Data Masking").append("\n\n");
        sb.append("Source connection (MongoDB):").append("\n\t")
                .append(sourceConnection != null ? sourceConnection.getDisplayName() : "<Connection not found>");
        sb.append("\n\nConfiguration").append("\n");
        // At most ten units are listed; for example, 12 units give ten lines such as shop.orders →
        // shop.orders_masked and then a line with the total of 12.
        final int MAX_SHOWN = 10;
        sb.append(this.units.stream()
                .limit(MAX_SHOWN)
                .map(unit -> String.format("%s \u2192 %s", sourceLabel(unit), targetLabel(unit)))
                .map(item -> "\t" + item) // indent each line with a single tab
                .collect(Collectors.joining("\n"))
        );
        if(this.units.size() > MAX_SHOWN) {
            sb.append("\nAnd more (total ").append(this.units.size()).append(" data masking units)");
        }

        return  sb.toString();
    }

    private static String targetLabel(DataMaskingUnit unit) {
        return unit.getTarget().getDatabase() + "." + unit.getTarget().getCollection();
    }

    private static String sourceLabel(DataMaskingUnit unit) {
        return unit.getSource().getDatabase() + "." + unit.getSource().getCollection();
    }

    @Override
    public void update(Object o) {
        // A non-null notification, such as a unit passing itself, is re-broadcast; null is
        // ignored.
        if(o != null) {
            // Propagate updated notification
            notifyObservers();
        }
    }

    @Override
    public void addObserver(Observer observer) {
        // Duplicates are not rejected, so an observer added twice is notified twice.
        Objects.requireNonNull(observer, "Cannot add observer: observer is null");
        observers.add(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        Objects.requireNonNull(observer, "Cannot remove observer: observer is null");
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        // Observers run on the caller's thread in the order they were added, and the change
        // listener runs after them.
        for (Observer observer : observers) {
            observer.update(this);
        }
        if (changeListener != null) {
            changeListener.onChanged(this);
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}

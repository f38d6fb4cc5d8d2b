/*
 * Single enum instance that takes usage events from across the application. Every event goes
 * through record, which checks the telemetry setting on each call. When telemetry is enabled,
 * record adds one to a per-event counter in memory and writes the event name and details to the
 * debug log. Turning telemetry off clears the counters; nothing else happens to the events. The
 * version and license type are stored ahead of time and recorded with the session start.
 */
package t3.utils.analytics;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Usage telemetry. Stand-in for the vendor's telemetry service, which is not reachable from
 * here: while the user allows telemetry, events are counted and written to the debug log only;
 * nothing is sent anywhere.
 */
public enum UsageLogger {
    INSTANCE;

    /**
     * Counts are kept per event name only, so three toolbar clicks on different icons give
     * toolbarIcon=3. merge on a ConcurrentHashMap is atomic, so events recorded from several
     * threads are not lost.
     */
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    /**
     * Volatile so that a value set on one thread is seen by run on another. If run is called
     * before the setters, null is recorded.
     */
    private volatile String appVersion;
    private volatile String licenseType;

    private void record(String event, Object... details) {
        if (AppSettings.getInstance().telemetryEnabled()) {
            // The setting is read on every call, so enabling or disabling telemetry takes effect
            // for the next event.
            counts.merge(event, 1, Integer::sum);
            // The details are logged as a list. For example, record("sqlQuery", "grid", "table",
            // "all") logs "Usage event sqlQuery [grid, table, all]".
            Logger.debug("Usage event {} {}", event, Arrays.toString(details));
        }
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public void setConnectionManager(Object connectionManager) {
        // Only the simple class name is recorded; a null argument throws NullPointerException from
        // getClass.
        record("connectionManager", connectionManager.getClass().getSimpleName());
    }

    /**
     * Starts the session; the events of a session are kept on this machine only.
     */
    public void run() {
        record("sessionStarted", appVersion, licenseType);
    }

    public void sendTelemetryEnabled() {
        Logger.info("Telemetry enabled; events are counted locally and never sent.");
    }

    public void sendTelemetryDisabled() {
        // Counters gathered so far are discarded, and record stops adding new ones while the
        // setting stays off.
        counts.clear();
        Logger.info("Telemetry disabled.");
    }

    public void logClickOnToolbarIcon(String iconId) {
        record("toolbarIcon", iconId);
    }

    public void logCollectionCount(Object owner, int count) {
        record("collectionCount", owner, count);
    }

    public void logDatabaseCount(Object node, int count) {
        record("databaseCount", node, count);
    }

    public void logConnected(Object connection, Object reason) {
        // Only the reason is recorded; the connection object is not part of the event.
        record("connected", reason);
    }

    public void logConnectedVersion(Object version) {
        record("connectedVersion", version);
    }

    public void logDataMaskingOpened() {
        record("dataMaskingOpened");
    }

    public void logDataMaskingExecuted(Object units) {
        record("dataMaskingExecuted", units);
    }

    public void logExecutedExport(Object model, Object formats) {
        // Only the formats are recorded; the model is not part of the event.
        record("executedExport", formats);
    }

    public void logExecutedImport(String format, boolean fromTask) {
        record("executedImport", format, fromTask);
    }

    public void logExecutedFindQueryInCollectionView(boolean query, boolean projection, boolean sort, boolean skip,
                                                     boolean limit, boolean aggregate, String view, boolean compact) {
        record("findQuery", query, projection, sort, skip, limit, aggregate, view, compact);
    }

    public void logExecutedQueryInSqlTab(String resultTab, String view, String scope) {
        record("sqlQuery", resultTab, view, scope);
    }

    public void logExecutedVisualQueryBuilder(String owner) {
        record("visualQueryBuilderExecuted", owner);
    }

    public void logOpenedVisualQueryBuilder(String owner) {
        record("visualQueryBuilderOpened", owner);
    }

    public void logOpenedQueryCodeTab(String owner) {
        record("queryCodeOpened", owner);
    }

    public void logOpenedConnectionFromQuickstartPage() {
        record("quickstartConnection");
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        record("quickstartAtlasLink");
    }

    public void logOpenedDataCompareAndSync() {
        record("dataCompareOpened");
    }

    public void logOpenedFileInSqlTab(Object file) {
        // The event carries no details; the file object is not part of it.
        record("sqlFileOpened");
    }

    public void logOpenedMigrationFromSqlTab() {
        record("migrationFromSqlOpened");
    }

    public void logOpenedMigrationToSqlTab() {
        record("migrationToSqlOpened");
    }

    public void logOpenedSqlImportTab() {
        record("sqlImportOpened");
    }

    public void logRunTaskUnits(String owner, String taskName, boolean selected) {
        // The task name is not recorded; only the owner and the selection flag are.
        record("runTaskUnits", owner, selected);
    }

    public void logTaskExecuted(Object taskType, boolean scheduled) {
        record("taskExecuted", taskType, scheduled);
    }

    public void logTaskScheduled(Object taskTypes, Object details) {
        record("taskScheduled", taskTypes, details);
    }

    public void logTaskSchedulerOpened(Object taskTypes) {
        record("taskSchedulerOpened", taskTypes);
    }

    public void logTasksCloned(Object schedules) {
        record("tasksCloned", schedules);
    }
}

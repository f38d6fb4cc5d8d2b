/*
 * Holds a SQL-to-MongoDB migration: the source and target connection ids and the import units,
 * each with its mapping tree and target collection. The job round-trips through a map for saving
 * and copying, and validate lists what blocks a run. run resolves both connections and then, on a
 * background thread, passes each unit to runUnit. runUnit streams converted documents to write in
 * batches.
 */
package t3.utils.dataset;

import com.google.common.base.Strings;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionLocators;
import mongo.utils.NamedThread;
import t3.common.lic.limits.LicenseLimits;
import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.ai.query.SqlDataSource;
import t3.utils.ai.validation.ErrorChecker;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.failure.ExportFailure;
import t3.utils.importexport.task.source.ExportNode;

/**
 * A migration from a SQL connection to a MongoDB connection: its units, each a mapping tree
 * written to one collection.
 */
public final class DatasetJob {
    /**
     * The number of documents sent in each bulk write.
     */
    private static final int WRITE_BATCH = 1000;
    /** Documents per collection while the licence only grants a limited migration. */
    private static final int LIMITED_ROWS = 1000;

    /**
     * Each new job gets a random id; fromMap overwrites it with the saved one.
     */
    private UUID id = UUID.randomUUID();
    private UUID connectionId;
    private UUID targetConnectionId;
    private String databaseName;
    private final List<ImportUnit> units = new ArrayList<>();

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /** The saved SQL connection the rows come from. */
    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    /** The SQL database the source connection works in, while connected. */
    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public List<ImportUnit> getUnits() {
        return units;
    }

    public void addUnit(ImportUnit unit) {
        units.add(unit);
    }

    public void removeUnit(ImportUnit unit) {
        units.remove(unit);
    }

    public DatasetJob copy() {
        // Copies by writing a map with the connections and reading it back, so the copy keeps the
        // id and connection ids and its units are rebuilt from that map.
        return fromMap(toMap(true));
    }

    /** A copy under a new id, for a new task. */
    public DatasetJob recreate() {
        DatasetJob job = copy();
        job.id = UUID.randomUUID();
        return job;
    }

    /** The job as a map; the connections are left out unless asked for. */
    public Map toMap(boolean withConnections) {
        // The database name is never written, so a job rebuilt by fromMap, including copy and
        // recreate, has it null. Without withConnections, the connection ids come back null as
        // well.
        Map map = new HashMap();
        map.put("id", id.toString());
        map.put("units", units.stream().map(ImportUnit::toMap).collect(Collectors.toList()));
        if (withConnections) {
            map.put("connectionId", connectionId == null ? null : connectionId.toString());
            map.put("targetConnectionId", targetConnectionId == null ? null : targetConnectionId.toString());
        }
        return map;
    }

    public static DatasetJob fromMap(Map map) {
        DatasetJob job = new DatasetJob();
        // "id" and "units" are required; without either, fromMap throws.
        job.id = UUID.fromString((String) map.get("id"));
        job.connectionId = toUuid(map.get("connectionId"));
        job.targetConnectionId = toUuid(map.get("targetConnectionId"));
        ((List<Map>) map.get("units")).forEach(m -> job.units.add(ImportUnit.fromMap(m)));
        return job;
    }

    private static UUID toUuid(Object value) {
        return value == null ? null : UUID.fromString((String) value);
    }

    /** What keeps the units from running against the target; empty when they can run. */
    public List<ValidationMessage> validate(Connection target, Function<DataTree, ErrorChecker> checker, List<ImportUnit> toRun) {
        // Gathers every problem instead of stopping at the first, and reports only the first
        // mapping error of each unit.
        List<ValidationMessage> messages = new ArrayList<>();
        if (target == null) {
            messages.add(new ValidationMessage("No target connection", "Select the target MongoDB connection."));
        }
        if (toRun.isEmpty()) {
            messages.add(new ValidationMessage("No import units", "Add at least one import unit."));
        }
        for (ImportUnit unit : toRun) {
            String name = unit.getTree().getDataset().getName();
            if (Strings.isNullOrEmpty(unit.getTargetDatabase()) || Strings.isNullOrEmpty(unit.getTargetCollection())) {
                messages.add(new ValidationMessage("Missing target", "Import unit '" + name + "' has no target database or collection."));
            }
            ErrorChecker errors = checker.apply(unit.getTree());
            if (errors.hasErrors()) {
                messages.add(new ValidationMessage("Unresolved mappings", "Import unit '" + name + "': " + errors.getErrors().get(0)));
            }
        }
        return messages;
    }

    /** Starts the units in the background, one after the other. */
    public void run(List<ImportUnit> toRun) {
        // Both connections are looked up on the calling thread, so a missing one fails here
        // instead of inside the background thread.
        MetadataProvider source = ConnectionLocators.getInstance().find(connectionId);
        Connection target = AppWindow.getInstance().getApp().findConnection(targetConnectionId, false);
        if (source == null || target == null) {
            throw new IllegalStateException("The source SQL connection and the target MongoDB connection must be open.");
        }
        // The licence is checked once per run. When the limit is reached, each unit reads at most
        // 1000 rows.
        int rowLimit = LicenseLimits.isLimitReached() ? LIMITED_ROWS : SqlDataSource.NO_LIMIT;
        new NamedThread(() -> {
            for (ImportUnit unit : toRun) {
                try {
                    // The target collection is resolved per unit inside the thread. Any exception
                    // is logged and the loop goes on with the next unit.
                    runUnit(unit, source, target.getDatabase(unit.getTargetDatabase()).getCollection(unit.getTargetCollection()), rowLimit);
                } catch (Exception e) {
                    Logger.error(e, "Migration of unit '" + unit.getTree().getDataset().getName() + "' failed");
                }
            }
        }, "Migration from SQL").start();
    }

    /** Writes the unit's documents; documents that fail to convert are logged and skipped. */
    static void runUnit(ImportUnit unit, MetadataProvider source, MongoCollection<Document> collection, int rowLimit) throws Exception {
        if (unit.getInsertionMode() == ExportInsertionMethod.DROP_EXISTING_COLLECTION) {
            // The drop comes before any row is read, so a unit that fails afterwards leaves the
            // collection without its old documents.
            collection.drop();
        }
        int written = 0;
        int failed = 0;
        // try-with-resources closes the data source even when a write throws, and that exception
        // still reaches run.
        try (SqlDataSource data = new SqlDataSource(source, unit.getTree(), SqlUtils.DEFAULT_MAPPING, rowLimit, SqlDataSource.NO_LIMIT)) {
            data.execute(message -> Logger.info(message));
            ExportNode node = data.createNode();
            List<Document> batch = new ArrayList<>();
            while (node.hasNext()) {
                try {
                    batch.add(node.next());
                } catch (ExportFailure e) {
                    failed++;
                    Logger.warn("Skipped a row: " + e.getMessage());
                }
                // Checked after every row, failed ones included, so the pending batch is flushed
                // even when the last row fails to convert. Example: 2,500 good rows give writes of
                // 1,000, 1,000 and 500.
                if (batch.size() == WRITE_BATCH || !node.hasNext()) {
                    write(collection, batch, unit.getInsertionMode());
                    // Counts documents sent, not documents stored. Duplicates skipped in insert
                    // mode are still counted.
                    written += batch.size();
                    batch.clear();
                }
            }
        }
        Logger.info(written + " documents written to " + collection.getNamespace() + ", " + failed + " rows skipped");
    }

    /** Insert skips documents whose _id exists; overwrite replaces them. */
    public static void write(MongoCollection<Document> collection, List<Document> docs, ExportInsertionMethod mode) {
        // An empty list sends no request at all.
        if (docs.isEmpty()) {
            return;
        }
        List<WriteModel<Document>> writes = new ArrayList<>();
        for (Document doc : docs) {
            // Overwriting needs an _id to find the old document. Documents without one are
            // inserted, and the upsert inserts when nothing matches.
            if (mode == ExportInsertionMethod.OVERWRITE_EXISTING && doc.containsKey("_id")) {
                writes.add(new ReplaceOneModel<>(Filters.eq("_id", doc.get("_id")), doc, new ReplaceOptions().upsert(true)));
            } else {
                writes.add(new InsertOneModel<>(doc));
            }
        }
        try {
            // Unordered, so the server attempts every write even after some fail and reports all
            // errors together.
            collection.bulkWrite(writes, new BulkWriteOptions().ordered(false));
        } catch (MongoBulkWriteException e) {
            // Only insert mode tolerates failures, and only when every error is a duplicate key
            // (code 11000). Any other error, or a duplicate in another mode, is rethrown.
            if (mode != ExportInsertionMethod.INSERT || e.getWriteErrors().stream().anyMatch(w -> w.getCode() != 11000)) {
                throw e;
            }
        }
    }
}

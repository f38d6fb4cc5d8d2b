/*
 * Copies every document of one collection into another collection of the same database, moving or
 * dropping the fields named in the field map and keeping all other fields. The task is saved
 * through toMap and rebuilt by the Map constructor, which read the same keys. When the scheduler
 * calls execute, it connects through the connection manager and hands the database to run. run
 * streams the source, reshapes each document in place with reshape, and inserts the results in
 * batches. reshape first takes every mapped value out of the document and only then writes the
 * values back under their new paths.
 */
package t3.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.TabManager;
import app.utils.connman.ConnectionManager;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskType;
import t3.f.task.TaskType2;
import t3.utils.connman.handle.ConnectionHandles;

/**
 * Reschema: copies a collection into a target collection with fields moved to new paths or
 * dropped (an empty new path), the other fields as they are.
 */
public class ReschemaTask extends Task {

    /**
     * Number of reshaped documents buffered before each insertMany call.
     */
    private static final int BATCH = 1000;
    /**
     * Sentinel for a path that is not present, kept apart from null so that a field which holds
     * null is still moved.
     */
    private static final Object ABSENT = new Object();

    private final UUID connectionId;
    private final String database;
    private final String source;
    private final String target;
    private final Map<String, String> fields;
    private final boolean dropTarget;

    public ReschemaTask(String name, UUID connectionId, String database, String source, String target,
            Map<String, String> fields, boolean dropTarget) {
        super(name);
        this.connectionId = connectionId;
        this.database = database;
        this.source = source;
        this.target = target;
        // The LinkedHashMap copy keeps the caller's entry order, which decides which value wins
        // when two paths map to the same new path. Later changes to the caller's map do not reach
        // the task.
        this.fields = new LinkedHashMap<>(fields);
        this.dropTarget = dropTarget;
    }

    ReschemaTask(Map m) {
        super(m);
        this.connectionId = UUID.fromString((String) m.get("connectionId"));
        this.database = (String) m.get("database");
        this.source = (String) m.get("source");
        this.target = (String) m.get("target");
        // The stored map is copied, so the task never shares it with the map it was read from.
        this.fields = new LinkedHashMap<>((Map<String, String>) m.get("fields"));
        // Boolean.TRUE.equals makes a missing or null entry read as false.
        this.dropTarget = Boolean.TRUE.equals(m.get("dropTarget"));
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public Map<String, String> getFields() {
        return new LinkedHashMap<>(fields);
    }

    public boolean isDropTarget() {
        return dropTarget;
    }

    @Override
    public TaskType2 getTaskType() {
        return TaskType2.RESCHEMA;
    }

    @Override
    public List<UUID> getConnectionIds() {
        return List.of(connectionId);
    }

    @Override
    public void register() {
        // The schema tab is opened only for a usable task; otherwise register does nothing.
        if (isUsable()) {
            TabManager.getInstance().openSchemaTab(this);
        }
    }

    @Override
    public boolean hasExecutionPermission(Shell shell) {
        // The count passed is 1 because a reschema task is confirmed as a single job.
        return TaskDialogs.confirmReschema(shell, 1, TaskType.JOB_EXECUTION);
    }

    @Override
    public boolean hasSchedulingPermission(Shell shell) {
        return TaskDialogs.confirmReschema(shell, 1, TaskType.JOB_SCHEDULING);
    }

    @Override
    public void execute(Instant tick) {
        // A task that is not ready returns before any connection is made.
        if (!isReady()) {
            return;
        }
        try {
            long count = run(ConnectionHandles.of(ConnectionManager.getInstance().find(connectionId)).connect().getDatabase(database));
            Logger.info("Reschema {} wrote {} documents to {}", getName(), count, target);
        } catch (Exception e) {
            Logger.error(e, "Reschema {} failed", getName());
        }
    }

    /** Writes every source document, reshaped, to the target; returns how many were written. */
    public long run(MongoDatabase db) {
        MongoCollection<Document> out = db.getCollection(target);
        // The drop happens before the source is read. With dropTarget false, the reshaped
        // documents are added to whatever the target already holds.
        if (dropTarget) {
            out.drop();
        }
        long count = 0;
        List<Document> batch = new ArrayList<>();
        for (Document d : db.getCollection(source).find()) {
            batch.add(reshape(d, fields));
            // Flushes at exactly BATCH documents. For 2500 source documents the loop inserts 1000
            // twice, the tail below inserts 500, and count ends at 2500.
            if (batch.size() == BATCH) {
                out.insertMany(batch);
                count += batch.size();
                batch.clear();
            }
        }
        // The remaining partial batch is inserted here; an empty source skips this, so insertMany
        // is never called with an empty list.
        if (!batch.isEmpty()) {
            out.insertMany(batch);
            count += batch.size();
        }
        return count;
    }

    /** Moves each mapped dotted path of the document to its new path, or removes it when that is empty; returns the document. */
    static Document reshape(Document d, Map<String, String> fields) {
        // All values are taken out before any is written back, so a swap works. For {a→b, b→a} on
        // {a:1, b:2}, the map moved becomes {b:1, a:2} and the result is {a:2, b:1}.
        Map<String, Object> moved = new LinkedHashMap<>();
        for (String path : fields.keySet()) {
            Object value = take(d, path);
            // take has already removed the value, so an empty new path just drops it. If two paths
            // map to the same new path, the later entry overwrites the earlier one in moved.
            if (value != ABSENT && !fields.get(path).isEmpty()) {
                moved.put(fields.get(path), value);
            }
        }
        moved.forEach((path, value) -> {
            Document parent = d;
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = parent.get(parts[i]);
                // An intermediate segment that is missing or not a Document is replaced by a new
                // empty Document, so a scalar in that place is overwritten. For example, writing
                // "x.y" over {x:5} gives {x:{y:…}}.
                if (!(child instanceof Document)) {
                    child = new Document();
                    parent.put(parts[i], child);
                }
                parent = (Document) child;
            }
            parent.put(parts[parts.length - 1], value);
        });
        return d;
    }

    /**
     * Follows the dotted path one segment at a time and removes the last key from its parent.
     * ABSENT is returned as soon as a segment is missing or holds a non-Document; for "a.b" on
     * {a:3} nothing is removed. Parents emptied by a removal are left in place.
     */
    private static Object take(Document d, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return d.containsKey(path) ? d.remove(path) : ABSENT;
        }
        Object child = d.get(path.substring(0, dot));
        return child instanceof Document ? take((Document) child, path.substring(dot + 1)) : ABSENT;
    }

    @Override
    protected Map toMap() {
        Map m = super.toMap();
        // The keys written here are the ones the Map constructor reads back.
        m.put("connectionId", connectionId.toString());
        m.put("database", database);
        m.put("source", source);
        m.put("target", target);
        m.put("fields", new LinkedHashMap<>(fields));
        m.put("dropTarget", dropTarget);
        return m;
    }

    @Override
    public String getSummary() {
        return "Reschema\n\n" + database + "." + source + " \u2192 " + database + "." + target;
    }
}

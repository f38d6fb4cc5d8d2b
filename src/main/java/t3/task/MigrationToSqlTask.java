/*
 * Keeps a MongoDB-to-SQL migration as a saved task and carries it out. The options name the source
 * connection, database and collection, the target SQL connection and table, and whether to drop
 * and create the table; the saved map holds them with a version that must be 1. execute connects
 * to the source collection, looks up the target's metadata provider and calls migrate. migrate
 * infers columns from a sample of documents, prepares the table and batch-inserts every document,
 * using wider to settle column types and toJdbc to convert field values.
 */
package t3.task;

import com.google.common.collect.ImmutableList;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.TabManager;
import app.utils.connman.ConnectionLocators;
import t3.f.task.TaskType2;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.connman.handle.ConnectionHandles;
import app.utils.connman.ConnectionManager;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.SqlExportOptions;

/**
 * A saved MongoDB to SQL migration: the documents of a collection become the rows of a table,
 * one column per top-level field.
 */
public final class MigrationToSqlTask extends Task {
    private static final int VERSION = 1;
    /**
     * Only the first 100 documents decide the columns, so a field first seen later gets no column
     * and its values are not written.
     */
    private static final int SAMPLE = 100;
    /**
     * Rows are sent to the database in batches of this size.
     */
    private static final int BATCH = 500;

    private final SqlExportOptions options;

    public MigrationToSqlTask(String name, SqlExportOptions options) {
        super(name);
        this.options = options;
    }

    private MigrationToSqlTask(Map m) {
        super(m);
        if (!Integer.valueOf(VERSION).equals(m.get("version"))) {
            throw new IllegalArgumentException("Version " + m.get("version") + " is not supported.");
        }
        this.options = SqlExportOptions.fromMap((Map) m.get("options"));
    }

    static MigrationToSqlTask fromMap(Map m) {
        return new MigrationToSqlTask(m);
    }

    /** Where the rows go. */
    public TargetUnit getTargetUnit() {
        // Each call builds a new view that reads the task's current options.
        return new TargetUnit();
    }

    /** The target of the task: the SQL connection and the options of the export. */
    public final class TargetUnit {
        public UUID getTargetConnectionId() {
            return options.getTargetConnectionId();
        }

        /** A copy, so edits to it never reach the task. */
        public SqlExportOptions getExportOptions() {
            return SqlExportOptions.fromMap(options.toMap());
        }
    }

    @Override
    protected Map toMap() {
        Map m = super.toMap();
        m.put("version", VERSION);
        m.put("options", options.toMap());
        return m;
    }

    @Override
    public void register() {
        if (isUsable()) {
            TabManager.getInstance().openMigrationToSqlTab(this);
        }
    }

    @Override
    public boolean hasConnections() {
        return super.hasConnections() && ConnectionLocators.getInstance().find(options.getTargetConnectionId()) != null;
    }

    @Override
    public List<UUID> getConnectionIds() {
        // Lists only the MongoDB source; the target SQL connection is checked separately in
        // hasConnections.
        return options.sourceConnectionId == null ? ImmutableList.of() : ImmutableList.of(options.sourceConnectionId);
    }

    @Override
    public void execute(Instant tick) {
        if (!isReady()) {
            return;
        }
        try {
            // The source handle is resolved from the saved source connection id on each run, then
            // narrowed to the saved database and collection.
            MongoCollection<Document> source = ConnectionHandles.of(ConnectionManager.getInstance().find(options.sourceConnectionId))
                    .connect().getDatabase(options.database).getCollection(options.collection);
            migrate(options, ConnectionLocators.getInstance().find(options.getTargetConnectionId()), source);
        } catch (Exception e) {
            // Any failure, whether in connecting or in migrate, is logged, and the run ends
            // without throwing.
            Logger.error(e, "Error when executing the MongoDB to SQL migration");
        }
    }

    /**
     * Writes the documents as rows, creating (and first dropping) the table as the options ask.
     * The columns and their types come from the top-level fields of the first documents; values
     * are bound as parameters.
     *
     * @return the number of rows written
     */
    public static int migrate(SqlExportOptions options, MetadataProvider target, MongoCollection<Document> source) throws SQLException {
        Map<String, FieldType> columns = new LinkedHashMap<>();
        // Merging with wider turns a field seen as int in one document and long in another into a
        // long column. Null values are skipped, so a field that is always null in the sample gets
        // no column.
        for (Document doc : source.find().limit(SAMPLE)) {
            doc.forEach((name, value) -> {
                if (value != null) {
                    columns.merge(name, FieldType.of(value), MigrationToSqlTask::wider);
                }
            });
        }
        SqlFormat format = target.getDialect();
        String table = format.quote(options.tableName);
        List<String> names = new ArrayList<>(columns.keySet());
        int rows = 0;
        // Other code that synchronizes on the same provider waits until this migration has
        // finished.
        synchronized (target) {
            Connection connection = target.connect();
            try (Statement statement = connection.createStatement()) {
                if (options.dropTable) {
                    try {
                        // A failed drop, as when the table does not exist yet, is logged and the
                        // migration goes on.
                        statement.execute("DROP TABLE " + table);
                    } catch (SQLException e) {
                        Logger.info("No table " + options.tableName + " to drop: " + e.getMessage());
                    }
                }
                if (options.createTable) {
                    // Column names are quoted by the dialect and typed from the merged field
                    // types, in the order the fields were first seen.
                    statement.execute("CREATE TABLE " + table + " (" + names.stream()
                            .map(n -> format.quote(n) + " " + format.columnType(columns.get(n))).collect(Collectors.joining(", ")) + ")");
                }
            }
            // Every column gets a placeholder, so for columns a and b the statement reads INSERT
            // INTO t (a, b) VALUES (?, ?), with names quoted by the dialect.
            String insert = "INSERT INTO " + table + " (" + names.stream().map(format::quote).collect(Collectors.joining(", "))
                    + ") VALUES (" + names.stream().map(n -> "?").collect(Collectors.joining(", ")) + ")";
            try (PreparedStatement statement = connection.prepareStatement(insert); MongoCursor<Document> cursor = source.find().iterator()) {
                while (cursor.hasNext()) {
                    Document doc = cursor.next();
                    for (int i = 0; i < names.size(); i++) {
                        // A document that lacks a column's field binds null for that column.
                        statement.setObject(i + 1, toJdbc(doc.get(names.get(i)), columns.get(names.get(i))));
                    }
                    statement.addBatch();
                    // For 1234 documents, batches run after rows 500 and 1000, and the final
                    // executeBatch below sends the last 234.
                    if (++rows % BATCH == 0) {
                        statement.executeBatch();
                    }
                }
                statement.executeBatch();
            }
        }
        // Counts the documents added to batches, not the rows the database reports.
        return rows;
    }

    /** One column type for two value types of a field: numbers widen, anything else mixed becomes text. */
    static FieldType wider(FieldType a, FieldType b) {
        if (a == b) {
            return a;
        }
        List<FieldType> numbers = ImmutableList.of(FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER, FieldType.NUMBER_DECIMAL);
        if (numbers.contains(a) && numbers.contains(b)) {
            // The list runs from narrowest to widest, so NUMBER_INT with NUMBER_DECIMAL gives
            // NUMBER_DECIMAL, while NUMBER_INT with STRING falls through to STRING.
            return numbers.get(Math.max(numbers.indexOf(a), numbers.indexOf(b)));
        }
        return FieldType.STRING;
    }

    /** A field value as a column value: ids and documents as text, dates as timestamps. */
    static Object toJdbc(Object value, FieldType column) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof BsonTimestamp && column == FieldType.TIMESTAMP) {
            // A BsonTimestamp holds seconds, which are scaled to milliseconds; outside a TIMESTAMP
            // column the value falls through to text.
            return new Timestamp(((BsonTimestamp) value).getTime() * 1000L);
        }
        if (value instanceof Decimal128) {
            return ((Decimal128) value).bigDecimalValue();
        }
        if (value instanceof Binary) {
            return ((Binary) value).getData();
        }
        if (value instanceof Document) {
            return ((Document) value).toJson();
        }
        if (value instanceof List) {
            // Wraps the list in a one-field document so the driver writes it as JSON, then strips
            // the wrapper: [1, 2] becomes {"a": [1, 2]} and then [1, 2].
            return new Document("a", value).toJson().replaceAll("^\\{\"a\": |}$", "");
        }
        boolean textColumn = column == FieldType.STRING || column == FieldType.OBJECT_ID || column == FieldType.OBJECT
                || column == FieldType.ARRAY || column == FieldType.DOCUMENT;
        // Numbers and booleans keep their type only in non-text columns, so in a STRING column
        // made from mixed types, 5 is bound as "5".
        return textColumn || !(value instanceof Number || value instanceof Boolean) ? value.toString() : value;
    }

    @Override
    public boolean hasExecutionPermission(org.eclipse.swt.widgets.Shell shell) {
        return t3.f.task.TaskDialogs.confirmMigrationTo(shell, 1, t3.f.task.TaskType.JOB_EXECUTION);
    }

    @Override
    public boolean hasSchedulingPermission(org.eclipse.swt.widgets.Shell shell) {
        return t3.f.task.TaskDialogs.confirmMigrationTo(shell, 1, t3.f.task.TaskType.JOB_SCHEDULING);
    }

    @Override
    public TaskType2 getTaskType() {
        return TaskType2.MIGRATION_TO_SQL;
    }

    @Override
    public String getSummary() {
        return "MongoDB \u2192 SQL\n\n" + options.database + "." + options.collection + " \u2192 " + options.tableName;
    }
}

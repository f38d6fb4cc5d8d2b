/*
 * Describes a whole SQL table as a dataset whose name also serves as the table's alias. The public
 * constructor names it after the table, while fromMap restores whatever name was saved.
 * getTableRef and getDisplayName build on that alias, and toMap, fromMap, equals and hashCode all
 * cover name, database, schema and table.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.sqlnosql.TableRef;

/**
 * All rows of one SQL table; the dataset's name starts as the table name and serves as its alias.
 */
public final class TableDataset extends Dataset {
    private final String database;
    private final String schema;
    private final String tableName;

    public TableDataset(String database, String schema, String tableName) {
        // The dataset name, and so the alias, starts as the table name.
        this(tableName, database, schema, tableName);
    }

    private TableDataset(String name, String database, String schema, String tableName) {
        super(name);
        this.database = database;
        this.schema = schema;
        this.tableName = tableName;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return getName();
    }

    /** The table, aliased by this dataset's name. */
    public TableRef getTableRef() {
        // Schema comes before database in this call, the reverse of this class's constructors.
        return new TableRef(schema, database, tableName, getName());
    }

    /** The table's label, followed by the alias when it differs from the table name. */
    public String getDisplayName() {
        String label = getTableRef().getLabel();
        // e.g. table ORDERS in a dataset named o shows the label followed by " (o)"; when name and
        // table match, the label stands alone.
        return tableName.equals(getName()) ? label : label + " (" + getName() + ")";
    }

    @Override
    Map toMap() {
        Map map = new HashMap();
        map.put("DATASET_TYPE", "FULL_TABLE");
        map.put("name", getName());
        map.put("database", database);
        map.put("schema", schema);
        map.put("table", tableName);
        return map;
    }

    static TableDataset fromMap(Map map) {
        // Goes through the private constructor so that a saved name differing from the table
        // survives the round trip.
        return new TableDataset((String) map.get("name"), (String) map.get("database"), (String) map.get("schema"),
                (String) map.get("table"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableDataset)) {
            return false;
        }
        TableDataset that = (TableDataset) o;
        return Objects.equals(getName(), that.getName()) && Objects.equals(database, that.database)
                && Objects.equals(schema, that.schema) && Objects.equals(tableName, that.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), database, schema, tableName);
    }
}

/*
 * Records where one dumped collection came from and where it is restored to. getKey and toString
 * both join the source database and collection with a dot. isRenamed reports whether either target
 * name differs from its source. toMap and fromMap save and load the four names under fixed keys.
 */
package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;

/**
 * One collection of a BSON dump: its names in the dump and the names it is restored under.
 */
public class FormatOptionsItem {

    private final String sourceDatabase;
    private final String sourceCollection;
    private final String databaseName;
    private final String collectionName;

    public FormatOptionsItem(String sourceDatabase, String sourceCollection, String databaseName, String collectionName) {
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** "originalDb.originalCollection", the key items are looked up by. */
    public String getKey() {
        // For example, source database shop and collection orders give "shop.orders"; the key does
        // not change with the target names.
        return sourceDatabase + "." + sourceCollection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public boolean isRenamed() {
        // Calls equals on the source names, so they must not be null; renaming only the collection
        // still counts, e.g. shop.orders to shop.orders_old.
        return !sourceDatabase.equals(databaseName) || !sourceCollection.equals(collectionName);
    }

    @Override
    public String toString() {
        return getKey();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("sourceDatabase", sourceDatabase);
        m.put("sourceCollection", sourceCollection);
        m.put("databaseName", databaseName);
        m.put("collectionName", collectionName);
        return m;
    }

    public static FormatOptionsItem fromMap(Map<String, Object> m) {
        // Missing keys give null names.
        return new FormatOptionsItem((String) m.get("sourceDatabase"), (String) m.get("sourceCollection"),
                (String) m.get("databaseName"), (String) m.get("collectionName"));
    }
}

package mongo.utils;

/**
 * A field seen in sampled documents: its name, the name of its value type, the path of the
 * document it sits in ("" at the top) and its collection.
 */
public final class ColumnInfo {
    /**
     * Immutable. Equal values still make distinct instances, because equals is not overridden.
     */
    private final String name;
    private final String type;
    private final String dbPrefix;
    private final String dbName;

    public ColumnInfo(String name, String type, String dbPrefix, String dbName) {
        this.name = name;
        this.type = type;
        this.dbPrefix = dbPrefix;
        this.dbName = dbName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDbPrefix() {
        return dbPrefix;
    }

    public String getDbName() {
        return dbName;
    }
}

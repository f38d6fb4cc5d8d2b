/*
 * Describes a column by name, JDBC type code and database type name; getType derives its
 * ColumnType afresh on each call from the code and, for unmapped codes, the type name.
 */
package t3.sqlnosql.model;

/**
 * A column of a table or query result with its JDBC type.
 */
public final class ColumnSchema {
    private final String name;
    private final int jdbcType;
    private final String typeName;

    public ColumnSchema(String name, int jdbcType, String typeName) {
        this.name = name;
        this.jdbcType = jdbcType;
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    public int getJdbcType() {
        return jdbcType;
    }

    public String getTypeName() {
        return typeName;
    }

    public ColumnType getType() {
        return ColumnType.of(jdbcType, typeName);
    }
}

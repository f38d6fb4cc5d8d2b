/*
 * Maps JDBC type codes to a small set of value kinds and dispatches on a kind to the matching
 * method of a TypeVisitor, returning whatever that method returns.
 */
package t3.sqlnosql.model;

import java.sql.Types;

/**
 * The kind of value a SQL column holds, derived from its JDBC type.
 */
public enum ColumnType {
    TEXT, BOOL, BYTES, TIMESTAMP, DOUBLE, INT32, JSON, INT64, DECIMAL;

    public static ColumnType of(int jdbcType, String typeName) {
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOL;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BYTES;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            // Zone-aware time codes count as timestamps here as well.
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return TIMESTAMP;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INT32;
            case Types.BIGINT:
                return INT64;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return DECIMAL;
            default:
                // Any code without a case, VARCHAR and CLOB included, is decided by the type name,
                // ignoring case. A name starting with "json", such as "jsonb", gives JSON; any
                // other name, or a null one, gives TEXT.
                return typeName != null && typeName.toLowerCase().startsWith("json") ? JSON : TEXT;
        }
    }

    public Object visit(TypeVisitor visitor) {
        switch (this) {
            case BOOL:
                return visitor.visitBool();
            case BYTES:
                return visitor.visitBytes();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInt32();
            case JSON:
                return visitor.visitJson();
            case INT64:
                return visitor.visitInt64();
            case DECIMAL:
                return visitor.visitDecimal();
            // TEXT has no case of its own and reaches visitText through this default.
            default:
                return visitor.visitText();
        }
    }
}

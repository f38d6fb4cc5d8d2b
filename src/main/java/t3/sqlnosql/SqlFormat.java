/*
 * Lists seven SQL dialects and answers per-dialect questions: display name, longest allowed name,
 * column type for a field type, name quoting, and row limiting. ofUrl maps a JDBC URL prefix back
 * to a dialect, but it never returns ORACLE_12C, so that dialect can only be chosen directly. Each
 * method branches on the constant itself, so adding a dialect means checking every switch and
 * ternary chain.
 */
package t3.sqlnosql;

import java.util.Arrays;
import java.util.List;

import t3.sqlnosql.statement.StatementBuilder;
import t3.utils.document.FieldType;

/**
 * SQL dialects: how names are quoted and rows are limited.
 */
public enum SqlFormat {
    MYSQL("MySQL"),
    POSTGRESQL("PostgreSQL"),
    SQL_SERVER("Microsoft SQL Server"),
    ORACLE("Oracle"),
    ORACLE_12C("Oracle 12c"),
    DB2("IBM DB2"),
    SYBASE("SAP Sybase ASE");

    private final String displayName;

    SqlFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static List<SqlFormat> availableExportFormats() {
        // Returns all seven constants in declaration order, in a new list on each call.
        return Arrays.asList(values());
    }

    /** The dialect of a JDBC URL, e.g. jdbc:mariadb://... is MYSQL; unknown URLs give MYSQL. */
    public static SqlFormat ofUrl(String url) {
        // Lowercasing makes the prefix test case-insensitive. A null URL throws
        // NullPointerException, and any unmatched prefix falls through to MYSQL.
        String u = url.toLowerCase();
        if (u.startsWith("jdbc:postgresql")) {
            return POSTGRESQL;
        } else if (u.startsWith("jdbc:sqlserver") || u.startsWith("jdbc:jtds")) {
            return SQL_SERVER;
        } else if (u.startsWith("jdbc:oracle")) {
            return ORACLE;
        } else if (u.startsWith("jdbc:db2")) {
            return DB2;
        } else if (u.startsWith("jdbc:sybase")) {
            return SYBASE;
        }
        return MYSQL;
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder(this);
    }

    /** The longest name of a table or column the dialect allows. */
    public int maxNameLength() {
        // ORACLE and SYBASE give 30, ORACLE_12C and DB2 give 128, and MYSQL, POSTGRESQL and
        // SQL_SERVER give 64.
        return this == ORACLE || this == SYBASE ? 30 : this == ORACLE_12C || this == DB2 ? 128 : 64;
    }

    /** The column type a field of the type is stored in. */
    public String columnType(FieldType type) {
        boolean oracle = this == ORACLE || this == ORACLE_12C;
        switch (type) {
            case NUMBER_INT:
                return oracle ? "NUMBER(10)" : "INTEGER";
            case NUMBER_LONG:
                return oracle ? "NUMBER(19)" : "BIGINT";
            case NUMBER:
                // SQL_SERVER, DB2 and SYBASE fall through to FLOAT.
                return this == POSTGRESQL ? "DOUBLE PRECISION" : this == MYSQL ? "DOUBLE" : oracle ? "BINARY_DOUBLE" : "FLOAT";
            case NUMBER_DECIMAL:
                return oracle ? "NUMBER(38,10)" : "DECIMAL(38,10)";
            case BOOLEAN:
                return this == POSTGRESQL || this == MYSQL ? "BOOLEAN" : oracle ? "NUMBER(1)" : "BIT";
            case DATE:
            case TIMESTAMP:
                return this == MYSQL || this == SQL_SERVER || this == SYBASE ? "DATETIME" : "TIMESTAMP";
            case OBJECT_ID:
                return oracle ? "VARCHAR2(24)" : "VARCHAR(24)";
            case STRING:
                return oracle ? "VARCHAR2(4000)" : this == POSTGRESQL || this == MYSQL ? "TEXT" : "VARCHAR(4000)";
            // Every field type without a case, such as OBJECT or ARRAY, gets a large text column.
            default:
                return oracle ? "CLOB" : this == POSTGRESQL || this == MYSQL ? "TEXT" : "VARCHAR(MAX)";
        }
    }

    /** Quotes a table or column name, doubling the closing quote inside it. */
    public String quote(String name) {
        switch (this) {
            case MYSQL:
                // For example, a`b becomes `a``b`.
                return "`" + name.replace("`", "``") + "`";
            case SQL_SERVER:
            case SYBASE:
                // Only the closing bracket is doubled; for example, a]b becomes [a]]b].
                return "[" + name.replace("]", "]]") + "]";
            default:
                // For example, say "x" becomes "say ""x""".
                return "\"" + name.replace("\"", "\"\"") + "\"";
        }
    }

    /** Wraps a select so that at most limit rows are returned. */
    public String limit(String select, int limit) {
        switch (this) {
            case SQL_SERVER:
            case SYBASE:
                // The pattern is anchored and case-insensitive, so "select a from t" with 10 gives
                // "SELECT TOP 10 a from t". Text that does not start with SELECT and a space is
                // returned unchanged.
                return select.replaceFirst("(?i)^SELECT ", "SELECT TOP " + limit + " ");
            case ORACLE:
                // ROWNUM is applied on the outer query, so any ordering inside the subquery is
                // kept.
                return "SELECT * FROM (" + select + ") WHERE ROWNUM <= " + limit;
            case ORACLE_12C:
            case DB2:
                return select + " FETCH FIRST " + limit + " ROWS ONLY";
            default:
                return select + " LIMIT " + limit;
        }
    }
}

package t3.sqlnosql.query;

import t3.sqlnosql.SqlFormat;

/**
 * A where-clause expression with one "?" per bound parameter, left to right.
 */
public interface Condition {

    /** The expression, with columns qualified by the alias when one is given. */
    String toSql(SqlFormat format, String alias);
}

/*
 * Pairs each parameter kind with the JDBC code TypedParam binds it with. TEXT and JSON values bind
 * as strings, so their codes matter only for nulls.
 */
package t3.sqlnosql.tosql;

import java.sql.Types;

/**
 * The JDBC type a parameter is bound with.
 */
public enum SqlType {
    TEXT(Types.VARCHAR),
    BOOL(Types.BOOLEAN),
    BYTES(Types.VARBINARY),
    TIMESTAMP(Types.TIMESTAMP),
    DOUBLE(Types.DOUBLE),
    INT32(Types.INTEGER),
    JSON(Types.OTHER),
    INT64(Types.BIGINT);

    private final int jdbcType;

    SqlType(int jdbcType) {
        this.jdbcType = jdbcType;
    }

    public int getJdbcType() {
        return jdbcType;
    }
}

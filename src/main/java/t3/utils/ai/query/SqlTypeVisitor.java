/*
 * Maps each column type case of TypeVisitor to the SqlType that QueryRunner uses when it binds key
 * parameters. Each visit method delegates to a matching helper that returns a fixed constant.
 * Decimal is the one case without its own constant: it maps to DOUBLE, so decimal key values are
 * bound as doubles.
 */
package t3.utils.ai.query;

import t3.sqlnosql.model.TypeVisitor;
import t3.sqlnosql.tosql.SqlType;

class SqlTypeVisitor implements TypeVisitor {
    final QueryRunner owner;

    SqlTypeVisitor(QueryRunner qr) {
        this.owner = qr;
    }

    public SqlType textType() {
        return SqlType.TEXT;
    }

    public SqlType boolType() {
        return SqlType.BOOL;
    }

    public SqlType bytesType() {
        return SqlType.BYTES;
    }

    public SqlType timestampType() {
        return SqlType.TIMESTAMP;
    }

    public SqlType doubleType() {
        return SqlType.DOUBLE;
    }

    public SqlType int32Type() {
        return SqlType.INT32;
    }

    public SqlType jsonType() {
        return SqlType.JSON;
    }

    public SqlType int64Type() {
        return SqlType.INT64;
    }

    public SqlType decimalType() {
        return SqlType.DOUBLE;
    }

    /**
     * The visit methods return Object as the interface requires, and QueryRunner casts the result
     * to SqlType.
     */
    @Override
    public Object visitDecimal() {
        return decimalType();
    }

    @Override
    public Object visitInt64() {
        return int64Type();
    }

    @Override
    public Object visitJson() {
        return jsonType();
    }

    @Override
    public Object visitInt32() {
        return int32Type();
    }

    @Override
    public Object visitDouble() {
        return doubleType();
    }

    @Override
    public Object visitTimestamp() {
        return timestampType();
    }

    @Override
    public Object visitBytes() {
        return bytesType();
    }

    @Override
    public Object visitBool() {
        return boolType();
    }

    @Override
    public Object visitText() {
        return textType();
    }
}

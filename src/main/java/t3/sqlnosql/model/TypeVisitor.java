package t3.sqlnosql.model;

/**
 * Visits a column type; each method answers for one kind of column.
 */
public interface TypeVisitor {
    /**
     * ColumnType.visit calls exactly one of these and returns its result.
     */
    Object visitText();

    Object visitBool();

    Object visitBytes();

    Object visitTimestamp();

    Object visitDouble();

    Object visitInt32();

    Object visitJson();

    Object visitInt64();

    Object visitDecimal();
}

package t3.sqlnosql.metadata;

import java.util.List;

import t3.sqlnosql.TableRef;

/**
 * A foreign key: the source table's columns reference the target table's columns, pair by pair.
 */
public interface ForeignKey {
    String getConstraintName();

    TableRef getSourceTable();

    /**
     * Same length and order as getTargetColumns; position i pairs with position i.
     */
    List getSourceColumns();

    TableRef getTargetTable();

    List getTargetColumns();
}

/*
 * Immutable copy of a ForeignKey whose source and target column names are realigned to the
 * spelling each table actually uses. The constructor copies the constraint name and both tables,
 * then runs matchColumnNames once per side. Equality and hashing cover all five fields, so two
 * mappings are equal only when their resolved column lists match element by element in order.
 */
package t3.utils.dataset;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.ForeignKey;

class ForeignKeyMapping implements ForeignKey {
    private final String constraintName;
    private final TableRef sourceTable;
    private final TableRef targetTable;
    private final List sourceColumns;
    private final List targetColumns;

    public ForeignKeyMapping(ForeignKey fk, List sourceColumnNames, List targetColumnNames) {
        this.constraintName = fk.getConstraintName();
        this.sourceTable = fk.getSourceTable();
        this.targetTable = fk.getTargetTable();
        this.sourceColumns = matchColumnNames(fk.getSourceColumns(), sourceColumnNames, fk.getSourceTable());
        this.targetColumns = matchColumnNames(fk.getTargetColumns(), targetColumnNames, fk.getTargetTable());
    }

    @Override
    public TableRef getSourceTable() {
        return this.sourceTable;
    }

    @Override
    public List getSourceColumns() {
        return this.sourceColumns;
    }

    @Override
    public TableRef getTargetTable() {
        return this.targetTable;
    }

    @Override
    public List getTargetColumns() {
        return this.targetColumns;
    }

    @Override
    public String getConstraintName() {
        return this.constraintName;
    }

    /**
     * The column lists are compared in order, so the same columns in a different order make two
     * mappings unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ForeignKeyMapping that = (ForeignKeyMapping)o;
            return (new EqualsBuilder()).append(this.constraintName, that.constraintName).append(this.sourceTable, that.sourceTable).append(this.targetTable, that.targetTable).append(this.sourceColumns, that.sourceColumns).append(this.targetColumns, that.targetColumns).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder(17, 37)).append(this.constraintName).append(this.sourceTable).append(this.targetTable).append(this.sourceColumns).append(this.targetColumns).toHashCode();
    }

    /**
     * Keeps each expected name that has an exact match, otherwise uses the first case-insensitive
     * match, otherwise logs an error and keeps the name unchanged. For example, expected
     * ["CUST_ID"] against actual ["id", "cust_id"] gives ["cust_id"]. The result always has the
     * length and order of the expected list; the actual list is only used for lookup.
     */
    private static List matchColumnNames(List expectedColumns, List actualColumns, TableRef table) {
        return (List)((List<String>)expectedColumns).stream().map((name)-> {
            if (actualColumns.contains(name)) {
                return name;
            } else {
                Optional optional = ((List<String>)actualColumns).stream().filter((sc)-> {
                    return sc.equalsIgnoreCase(name);
                }).findFirst();
                if (!optional.isPresent()) {
                    Logger.error(String.format("Foreign key includes column %s in table %s, but such column is not found in the table itself!", name, table));
                    return name;
                } else {
                    return (String)optional.get();
                }
            }
        }).collect(Collectors.toList());
    }
}

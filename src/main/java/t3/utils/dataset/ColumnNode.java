/*
 * Leaf node of the dataset tree that pairs a Column with the FieldType its values should map to.
 * It converts to and from a plain Map: the column's own map goes under "column" and the enum name
 * goes under "mongoPreferredType".
 */
package t3.utils.dataset;

import java.util.Map;

import t3.utils.document.FieldType;

public class ColumnNode extends Node {

    private Column column;
    private FieldType fieldType;

    public ColumnNode(Column column, FieldType fieldType) {
        this.column = column;
        this.fieldType = fieldType;
    }

    public Column getColumn() {
        return column;
    }

    public String getColumnName() {
        return column.getColumnName();
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    protected void toMap(Map map) {
        map.put("column", this.column.toMap());
        map.put("mongoPreferredType", this.fieldType.name());
    }

    /**
     * A stored TIMESTAMP type is read back as DATE, so such a node saved and reloaded comes back
     * as DATE. A missing type name makes valueOf throw NullPointerException, and an unknown one
     * makes it throw IllegalArgumentException.
     */
    static ColumnNode fromMap(Map map) {
        FieldType preferredType = FieldType.valueOf((String)map.get("mongoPreferredType"));
        if (preferredType.equals(FieldType.TIMESTAMP)) {
            preferredType = FieldType.DATE;
        }

        return new ColumnNode(Column.fromMap((Map)map.get("column")), preferredType);
    }
}

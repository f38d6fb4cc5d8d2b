/*
 * Adapts a dataset column node to the FieldAccessor interface: column name and field type come
 * from the node, while the name it reports is a separately supplied parameter name.
 */
package t3.utils.ai.query;

import t3.sqlnosql.mapping.FieldAccessor;
import t3.utils.dataset.ColumnNode;
import t3.utils.document.FieldType;

class FieldAdapter implements FieldAccessor {
    final ColumnNode node;
    final String paramName;

    FieldAdapter(ColumnNode node, String paramName) {
        this.node = node;
        this.paramName = paramName;
    }

    @Override
    public String getColumn() {
        return this.node.getColumnName();
    }

    @Override
    public FieldType getFieldType() {
        return this.node.getFieldType();
    }

    @Override
    public String getName() {
        return this.paramName;
    }
}

package t3.utils.export.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import mongo.utils.RowViewer;
import t3.sqlnosql.SqlFormat;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.fieldpicker.FieldEntry;
import t3.utils.export.source.ExportSource;
import t3.utils.sqlexport.model.ExportChildren;
import t3.utils.sqlexport.model.ExportNode;

/**
 * The field list of a SQL export: each scanned or added field, ticked to be exported, with the
 * name and type of the column it is written to. Column names default to the field path with
 * underscores for dots; types default to the SQL format's type for the field's type until the
 * user edits them. Every change passes the ticked fields, in order, with their columns on.
 */
public class TableMappingPanel extends FieldPicker {

    /** A field with its column. */
    static final class MappedField extends FieldEntry {
        /**
         * The value the entry came from. Its type picks the default SQL type.
         */
        final DocumentValue field;
        String columnName;
        String sqlType;
        /**
         * Set once the user or a saved mapping gives the type. Such types survive dialect changes
         * and rescans.
         */
        boolean typeEdited;

        MappedField(DocumentValue field, boolean ticked, boolean custom) {
            super(field.getFieldPath(), ticked, custom);
            this.field = field;
        }
    }

    private final Consumer<List<Pair<DocumentValue, SqlColumnMapping>>> onMappingChanged;
    private final Consumer<ContainerNode> onSchemaFound;
    private SqlFormat sqlFormat = SqlFormat.MYSQL;

    public TableMappingPanel(Composite parent, ExportSource source, Consumer<List<Pair<DocumentValue, SqlColumnMapping>>> onMappingChanged,
            Supplier unitNumber, Runnable changeScanMethodAction, Consumer<ContainerNode> onSchemaFound) {
        // No selection consumer is passed. fieldsChanged is overridden here and reports through
        // onMappingChanged.
        super(parent, source, null, unitNumber, changeScanMethodAction);
        this.onMappingChanged = onMappingChanged;
        this.onSchemaFound = onSchemaFound;
    }

    @SuppressWarnings("unchecked")
    private List<MappedField> fields() {
        return fieldList;
    }

    /** Each field with its column name and SQL type, both editable. */
    @Override
    protected void addColumns(RowViewer viewer, Table table) {
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableViewerColumn fieldColumn = new TableViewerColumn(viewer, SWT.NONE);
        fieldColumn.getColumn().setText("Field");
        fieldColumn.getColumn().setWidth(180);
        fieldColumn.setLabelProvider(nameLabels());

        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setText("Column name");
        nameColumn.getColumn().setWidth(160);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((MappedField) element).columnName;
            }
        });
        // True edits the column name; the type column below passes false.
        nameColumn.setEditingSupport(new TextEditing(viewer, table, true));

        TableViewerColumn typeColumn = new TableViewerColumn(viewer, SWT.NONE);
        typeColumn.getColumn().setText("SQL type");
        typeColumn.getColumn().setWidth(130);
        typeColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((MappedField) element).sqlType;
            }
        });
        typeColumn.setEditingSupport(new TextEditing(viewer, table, false));
    }

    /** Edits the column name or the SQL type of a field. */
    private final class TextEditing extends EditingSupport {
        private final TextCellEditor editor;
        private final boolean name;

        TextEditing(RowViewer viewer, Table table, boolean name) {
            super(viewer);
            this.editor = new TextCellEditor(table);
            this.name = name;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            MappedField f = (MappedField) element;
            return name ? f.columnName : f.sqlType;
        }

        @Override
        protected void setValue(Object element, Object value) {
            MappedField f = (MappedField) element;
            // Empty or blank input is ignored, so a column keeps its name or type. Other text is
            // trimmed.
            String text = value == null ? "" : value.toString().trim();
            if (text.isEmpty()) {
                return;
            }
            if (name) {
                f.columnName = text;
            } else {
                f.sqlType = text;
                // Keeps this type when the dialect changes or fields are rescanned.
                f.typeEdited = true;
            }
            fieldsChanged();
        }
    }

    private String defaultColumnName(String path) {
        // For example "address.city" becomes "address_city", cut to the dialect's maximum length.
        String name = path.replace('.', '_');
        // Uses the dialect at the time the field is made. setSqlFormat changes types only, not
        // names.
        int max = sqlFormat.maxNameLength();
        return name.length() > max ? name.substring(0, max) : name;
    }

    private MappedField newField(DocumentValue value, boolean ticked, boolean custom) {
        MappedField f = new MappedField(value, ticked, custom);
        f.columnName = defaultColumnName(f.getName());
        // A field without a type is treated as STRING.
        f.sqlType = sqlFormat.columnType(value.getType() == null ? FieldType.STRING : value.getType());
        return f;
    }

    /** Shows the list again with each row's tick and passes the ticked fields on. */
    @Override
    protected void fieldsChanged() {
        refreshRows();
        if (onMappingChanged != null) {
            onMappingChanged.accept(getMappings());
        }
    }

    /** The ticked fields in order, each with its column. */
    public List<Pair<DocumentValue, SqlColumnMapping>> getMappings() {
        // Unticked fields are left out. Order follows the list.
        return fields().stream()
                .filter(FieldEntry::isTicked)
                .map(f -> new Pair<>(f.field, new SqlColumnMapping(f.columnName, f.sqlType)))
                .collect(Collectors.toList());
    }

    @Override
    protected FieldEntry customField(String path) {
        // Added fields have no scanned type, so they are STRING.
        return newField(new DocumentValue(path, FieldType.STRING), true, true);
    }

    /**
     * Replaces the scanned fields by the leaf fields found. Known fields keep their tick, column
     * name and edited type; new fields are ticked. The field tree found is passed on for masking.
     */
    @Override
    protected void showFields(List fields) {
        // Keyed by path, custom fields included, so a custom path the scan now finds keeps its
        // tick and column.
        Map<String, MappedField> known = new LinkedHashMap<>();
        fields().forEach(f -> known.put(f.getName(), f));
        List<MappedField> custom = fields().stream().filter(FieldEntry::isCustom).collect(Collectors.toList());
        foundOrder = new ArrayList<>();
        fields().clear();
        List<DocumentValue> topLevel = new ArrayList<>();
        for (Object o : fields) {
            DocumentValue value = (DocumentValue) o;
            String path = value.getFieldPath();
            foundOrder.add(path);
            MappedField old = known.get(path);
            // A field the list did not hold is ticked.
            MappedField f = newField(value, old == null || old.isTicked(), false);
            if (old != null) {
                // The column name is always kept; the type only when it was edited.
                f.columnName = old.columnName;
                if (old.typeEdited) {
                    f.sqlType = old.sqlType;
                    f.typeEdited = true;
                }
            }
            fields().add(f);
            DocumentValue top = value;
            // Climbs to the ancestor whose parent has no parent. For c under b under a under the
            // root, the result is a.
            while (top.getParent() != null && top.getParent().getParent() != null) {
                top = top.getParent();
            }
            // Each top-level field is added once, however many of its leaves were found.
            if (!topLevel.contains(top)) {
                topLevel.add(top);
            }
        }
        custom.stream().filter(c -> !foundOrder.contains(c.getName())).forEach(fields()::add);
        fieldsChanged();
        // The tree is sent only when the scan found fields. The root node has no name and holds
        // the top-level fields.
        if (onSchemaFound != null && !topLevel.isEmpty()) {
            ExportNode root = new ExportNode(null, "", new ExportChildren());
            topLevel.forEach(field -> ExportNode.createNode(root, field, true));
            onSchemaFound.accept(root);
        }
    }

    /** Shows the saved fields with their saved columns, as a saved unit had them. */
    public void setMappings(List<DocumentValue> selected, Map<String, SqlColumnMapping> mappings) {
        fields().clear();
        foundOrder = new ArrayList<>();
        for (DocumentValue value : selected) {
            MappedField f = newField(value, true, false);
            // Saved mappings are looked up by field path.
            SqlColumnMapping mapping = mappings.get(f.getName());
            if (mapping != null) {
                f.columnName = mapping.getColumnName();
                f.sqlType = mapping.getSqlType();
                // A saved type counts as edited, so a later dialect change keeps it.
                f.typeEdited = true;
            }
            foundOrder.add(f.getName());
            fields().add(f);
        }
        // Only redraws; the mappings are not passed on.
        refreshRows();
    }

    /** The dialect of the export: fields whose type was not edited get its default types. */
    public void setSqlFormat(SqlFormat format) {
        // A null or unchanged dialect does nothing.
        if (format == null || format == sqlFormat) {
            return;
        }
        sqlFormat = format;
        for (MappedField f : fields()) {
            if (!f.typeEdited) {
                // Fields without a type get the STRING type of the new dialect.
                f.sqlType = sqlFormat.columnType(f.field.getType() == null ? FieldType.STRING : f.field.getType());
            }
        }
        // With no fields there is nothing to report.
        if (!fields().isEmpty()) {
            fieldsChanged();
        }
    }

    /** Marks the list as possibly out of date after the source query changed. */
    public void setFieldsChanged(boolean changed) {
        setStaleWarningVisible(changed);
    }
}

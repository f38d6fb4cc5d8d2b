package t3.utils.export.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import mongo.utils.RowViewer;
import t3.eldanex.gui.display.DisplayState;
import t3.eldanex.gui.scan.ScanMode;
import t3.eldanex.gui.search.SearchRequest;
import t3.sqlnosql.SqlFormat;
import t3.utils.docsview.tableview.SortField;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.fieldpicker.FieldEntry;
import t3.utils.export.source.ExportSource;
import t3.utils.sqlexport.model.ExportChildren;
import t3.utils.sqlexport.model.ExportNode;
import t3.utils.sqlexport.query.SourceQuery;
import t3.utils.tabs.GridDataBuilder;

/**
 * The field list of a SQL export: each scanned or added field, ticked to be exported, with the
 * name and type of the column it is written to. Column names default to the field path with
 * underscores for dots; types default to the SQL format's type for the field's type until the
 * user edits them. Every change passes the ticked fields, in order, with their columns on.
 */
public class TableMappingPanel extends t3.utils.export.fieldpicker.FieldPicker {

    /** A field with its column. */
    static final class MappedField extends FieldEntry {
        final DocumentValue field;
        String columnName;
        String sqlType;
        boolean typeEdited;

        MappedField(DocumentValue field, boolean ticked, boolean custom) {
            super(field.getFieldPath(), ticked, custom);
            this.field = field;
        }
    }

    private final Consumer<List<Pair<DocumentValue, SqlColumnMapping>>> onMappingChanged;
    private final Consumer<ContainerNode> onSchemaFound;
    private SqlFormat sqlFormat = SqlFormat.MYSQL;
    private List<String> foundOrder = new ArrayList<>();

    public TableMappingPanel(Composite parent, ExportSource source, Consumer<List<Pair<DocumentValue, SqlColumnMapping>>> onMappingChanged,
            Supplier unitNumber, Runnable changeScanMethodAction, Consumer<ContainerNode> onSchemaFound) {
        super(parent, source, unitNumber, changeScanMethodAction);
        this.onMappingChanged = onMappingChanged;
        this.onSchemaFound = onSchemaFound;
    }

    @SuppressWarnings("unchecked")
    private List<MappedField> fields() {
        return fieldList;
    }

    @Override
    protected RowViewer createFieldViewer(Composite parent) {
        Table table = new Table(parent, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        RowViewer viewer = new RowViewer(table);
        viewer.setContentProvider(contentProvider);

        TableViewerColumn fieldColumn = new TableViewerColumn(viewer, SWT.NONE);
        fieldColumn.getColumn().setText("Field");
        fieldColumn.getColumn().setWidth(180);
        fieldColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                MappedField f = (MappedField) element;
                return f.isCustom() ? f.getName() + " (custom)" : f.getName();
            }
        });

        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setText("Column name");
        nameColumn.getColumn().setWidth(160);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((MappedField) element).columnName;
            }
        });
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

        table.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.CHECK) {
                MappedField field = (MappedField) e.item.getData();
                field.setTicked(((TableItem) e.item).getChecked());
                fieldsChanged();
            }
            removeFieldItem.setEnabled(getSelectedItems().toList().stream().anyMatch(o -> ((MappedField) o).isCustom()));
        });
        viewer.setInput(fieldList);
        return viewer;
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
            String text = value == null ? "" : value.toString().trim();
            if (text.isEmpty()) {
                return;
            }
            if (name) {
                f.columnName = text;
            } else {
                f.sqlType = text;
                f.typeEdited = true;
            }
            fieldsChanged();
        }
    }

    private String defaultColumnName(String path) {
        String name = path.replace('.', '_');
        int max = sqlFormat.maxNameLength();
        return name.length() > max ? name.substring(0, max) : name;
    }

    private MappedField newField(DocumentValue value, boolean ticked, boolean custom) {
        MappedField f = new MappedField(value, ticked, custom);
        f.columnName = defaultColumnName(f.getName());
        f.sqlType = sqlFormat.columnType(value.getType() == null ? FieldType.STRING : value.getType());
        return f;
    }

    /** Shows the list again with each row's tick and passes the ticked fields on. */
    private void fieldsChanged() {
        refreshRows();
        if (onMappingChanged != null) {
            onMappingChanged.accept(getMappings());
        }
    }

    private void refreshRows() {
        fieldViewer.refresh();
        for (TableItem item : fieldViewer.getTable().getItems()) {
            item.setChecked(((MappedField) item.getData()).isTicked());
        }
    }

    /** The ticked fields in order, each with its column. */
    public List<Pair<DocumentValue, SqlColumnMapping>> getMappings() {
        return fields().stream()
                .filter(FieldEntry::isTicked)
                .map(f -> new Pair<>(f.field, new SqlColumnMapping(f.columnName, f.sqlType)))
                .collect(Collectors.toList());
    }

    @Override
    protected IStructuredSelection getSelectedItems() {
        return fieldViewer.getStructuredSelection();
    }

    @Override
    protected List getAllFields() {
        return fieldList;
    }

    @Override
    protected void applySortField(SortField sortField) {
        if (sortField.getComparator() == null) {
            fields().sort((a, b) -> Integer.compare(position(a), position(b)));
        } else {
            fields().sort((a, b) -> sortField.getComparator().compare(a.getName(), b.getName()));
        }
        fieldsChanged();
    }

    private int position(MappedField field) {
        int index = foundOrder.indexOf(field.getName());
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    @Override
    protected void applyScannedQuery(SourceQuery query) {
        sourceQuery = query;
    }

    @Override
    protected void addCustomField() {
        InputDialog dialog = new InputDialog(fieldViewer.getTable().getShell(), "Add custom field", "Field path, such as address.city:", "",
                text -> text.isBlank() ? "Enter a field path" : fields().stream().anyMatch(f -> f.getName().equals(text.trim())) ? "The field is already listed" : null);
        if (dialog.open() == Window.OK) {
            fields().add(newField(new DocumentValue(dialog.getValue().trim(), FieldType.STRING), true, true));
            fieldsChanged();
        }
    }

    @Override
    protected void removeCustomField() {
        List<?> selected = getSelectedItems().toList();
        fields().removeIf(f -> f.isCustom() && selected.contains(f));
        fieldsChanged();
    }

    /** A null field stands for every selected field. */
    @Override
    protected void setTicked(Object field, boolean ticked) {
        List<?> targets = field == null ? getSelectedItems().toList() : List.of(field);
        targets.forEach(f -> ((MappedField) f).setTicked(ticked));
        fieldsChanged();
    }

    @Override
    protected void moveFieldUp() {
        move(-1);
    }

    @Override
    protected void moveFieldDown() {
        move(1);
    }

    private void move(int delta) {
        List<?> selected = getSelectedItems().toList();
        if (selected.size() != 1) {
            return;
        }
        int index = fields().indexOf(selected.get(0));
        if (index + delta >= 0 && index + delta < fields().size()) {
            Collections.swap(fields(), index, index + delta);
            fieldsChanged();
        }
    }

    @Override
    protected void setAllSelected(boolean selected) {
        fields().forEach(f -> f.setTicked(selected));
        fieldsChanged();
    }

    /**
     * Replaces the scanned fields by the leaf fields found. Known fields keep their tick, column
     * name and edited type; new fields are ticked. The field tree found is passed on for masking.
     */
    @Override
    protected void showFields(List fields) {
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
            MappedField f = newField(value, old == null || old.isTicked(), false);
            if (old != null) {
                f.columnName = old.columnName;
                if (old.typeEdited) {
                    f.sqlType = old.sqlType;
                    f.typeEdited = true;
                }
            }
            fields().add(f);
            DocumentValue top = value;
            while (top.getParent() != null && top.getParent().getParent() != null) {
                top = top.getParent();
            }
            if (!topLevel.contains(top)) {
                topLevel.add(top);
            }
        }
        custom.stream().filter(c -> !foundOrder.contains(c.getName())).forEach(fields()::add);
        fieldsChanged();
        if (onSchemaFound != null && !topLevel.isEmpty()) {
            ExportNode root = new ExportNode(null, "", new ExportChildren());
            topLevel.forEach(field -> ExportNode.createNode(root, field, true));
            onSchemaFound.accept(root);
        }
    }

    /** Scans the source for its fields, unless the scan settings say not to. */
    public void loadFields(DisplayState state) {
        if (state.getScanMode() != ScanMode.DO_NOT_SCAN) {
            startScan(new SearchRequest(state));
        }
    }

    /** Shows the saved fields with their saved columns, as a saved unit had them. */
    public void setMappings(List<DocumentValue> selected, Map<String, SqlColumnMapping> mappings) {
        fields().clear();
        foundOrder = new ArrayList<>();
        for (DocumentValue value : selected) {
            MappedField f = newField(value, true, false);
            SqlColumnMapping mapping = mappings.get(f.getName());
            if (mapping != null) {
                f.columnName = mapping.getColumnName();
                f.sqlType = mapping.getSqlType();
                f.typeEdited = true;
            }
            foundOrder.add(f.getName());
            fields().add(f);
        }
        refreshRows();
    }

    /** The dialect of the export: fields whose type was not edited get its default types. */
    public void setSqlFormat(SqlFormat format) {
        if (format == null || format == sqlFormat) {
            return;
        }
        sqlFormat = format;
        for (MappedField f : fields()) {
            if (!f.typeEdited) {
                f.sqlType = sqlFormat.columnType(f.field.getType() == null ? FieldType.STRING : f.field.getType());
            }
        }
        if (!fields().isEmpty()) {
            fieldsChanged();
        }
    }

    public void setSource(ExportSource source) {
        setExportSource(source);
    }

    /** Marks the list as possibly out of date after the source query changed. */
    public void setFieldsChanged(boolean changed) {
        setStaleWarningVisible(changed);
    }
}

/*
 * Extends the base field picker with a checkbox table of FieldEntry rows held in the inherited
 * fieldList. A scan replaces the found rows but keeps ticks and custom fields. Adding, removing,
 * ticking, moving and sorting all end in fieldsChanged, which refreshes the rows and hands the
 * ticked paths, in list order, to the consumer. foundOrder remembers the scan order, so sorting
 * without a comparator can restore it.
 */
package t3.utils.export.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import mongo.utils.RowViewer;
import t3.eldanex.gui.display.DisplayState;
import t3.eldanex.gui.scan.ScanMode;
import t3.eldanex.gui.search.SearchRequest;
import t3.utils.docsview.tableview.SortField;
import t3.utils.document.DocumentValue;
import t3.utils.export.fieldpicker.FieldEntry;
import t3.utils.export.source.ExportSource;
import t3.utils.sqlexport.query.SourceQuery;
import t3.utils.tabs.GridDataBuilder;

/**
 * The field list of a CSV export: scanned fields and fields the user added, each ticked to be
 * exported, in the order they are written. Every change passes the ticked field paths on.
 */
public class FieldPicker extends t3.utils.export.fieldpicker.FieldPicker {

    /**
     * May be null, in which case fieldsChanged skips the callback.
     */
    private final Consumer<List> onSelectionChanged;
    /**
     * Paths in the order the last scan or selectFields gave them; position sorts by this order.
     */
    protected List<String> foundOrder = new ArrayList<>();

    public FieldPicker(Composite parent, ExportSource source, Consumer<List> onSelectionChanged, Supplier unitNumber, Runnable changeScanMethodAction) {
        super(parent, source, unitNumber, changeScanMethodAction);
        this.onSelectionChanged = onSelectionChanged;
    }

    /**
     * Views the raw inherited list as FieldEntry rows; every add in this class puts only
     * FieldEntry objects into it.
     */
    @SuppressWarnings("unchecked")
    private List<FieldEntry> fields() {
        return fieldList;
    }

    @Override
    protected RowViewer createFieldViewer(Composite parent) {
        Table table = new Table(parent, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        RowViewer viewer = new RowViewer(table);
        viewer.setContentProvider(contentProvider);
        addColumns(viewer, table);
        // Handles both row selection and checkbox clicks: a click with detail CHECK updates the
        // entry's tick, and in either case remove is enabled only when some selected row is
        // custom.
        table.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.CHECK) {
                FieldEntry field = (FieldEntry) e.item.getData();
                field.setTicked(((TableItem) e.item).getChecked());
                fieldsChanged();
            }
            removeFieldItem.setEnabled(getSelectedItems().toList().stream().anyMatch(o -> ((FieldEntry) o).isCustom()));
        });
        viewer.setInput(fieldList);
        return viewer;
    }

    /** Shows each field by its path. */
    protected void addColumns(RowViewer viewer, Table table) {
        viewer.setLabelProvider(nameLabels());
    }

    protected static ColumnLabelProvider nameLabels() {
        return new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                FieldEntry field = (FieldEntry) element;
                return field.isCustom() ? field.getName() + " (custom)" : field.getName();
            }
        };
    }

    /** Shows the list again with each row's tick and passes the ticked fields on. */
    protected void fieldsChanged() {
        // Refreshes before notifying, so the table already shows the change when the consumer
        // runs.
        refreshRows();
        if (onSelectionChanged != null) {
            onSelectionChanged.accept(fields().stream().filter(FieldEntry::isTicked).map(FieldEntry::getName).collect(Collectors.toList()));
        }
    }

    protected void refreshRows() {
        fieldViewer.refresh();
        // Each checkbox is set from its entry's tick after the refresh, because the label provider
        // supplies only text.
        for (TableItem item : fieldViewer.getTable().getItems()) {
            item.setChecked(((FieldEntry) item.getData()).isTicked());
        }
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
            // With no comparator, rows go back to scan order; paths not in foundOrder get
            // MAX_VALUE and keep their current order at the end, since List.sort is stable.
            fields().sort((a, b) -> Integer.compare(position(a), position(b)));
        } else {
            fields().sort((a, b) -> sortField.getComparator().compare(a.getName(), b.getName()));
        }
        fieldsChanged();
    }

    private int position(FieldEntry field) {
        int index = foundOrder.indexOf(field.getName());
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    @Override
    protected void applyScannedQuery(SourceQuery query) {
        sourceQuery = query;
    }

    @Override
    protected void addCustomField() {
        // The validator rejects blank input and any path that is already listed once trimmed, e.g.
        // " a.b " when a.b exists; OK stays disabled while it returns a message.
        InputDialog dialog = new InputDialog(fieldViewer.getTable().getShell(), "Add custom field", "Field path, such as address.city:", "",
                text -> text.isBlank() ? "Enter a field path" : fields().stream().anyMatch(f -> f.getName().equals(text.trim())) ? "The field is already listed" : null);
        if (dialog.open() == Window.OK) {
            fields().add(customField(dialog.getValue().trim()));
            fieldsChanged();
        }
    }

    /** A ticked field that the user added. */
    protected FieldEntry customField(String path) {
        return new FieldEntry(path, true, true);
    }

    @Override
    protected void removeCustomField() {
        List<?> selected = getSelectedItems().toList();
        // Only custom rows are removed; scanned rows in the selection stay.
        fields().removeIf(f -> f.isCustom() && selected.contains(f));
        fieldsChanged();
    }

    /** A null field stands for every selected field. */
    @Override
    protected void setTicked(Object field, boolean ticked) {
        // A null field means every selected row; an empty selection changes nothing but still
        // notifies.
        List<?> targets = field == null ? getSelectedItems().toList() : List.of(field);
        targets.forEach(f -> ((FieldEntry) f).setTicked(ticked));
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
        // Only a single selected row can move; with none or several selected, nothing happens and
        // no notification is sent.
        if (selected.size() != 1) {
            return;
        }
        int index = fields().indexOf(selected.get(0));
        // A move past either end is ignored; for example, moving the first row up gives index -1
        // and stops.
        if (index + delta >= 0 && index + delta < fields().size()) {
            Collections.swap(fields(), index, index + delta);
            fieldsChanged();
        }
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // Ticks or unticks every row, whether selected or not, then notifies.
        fields().forEach(f -> f.setTicked(selected));
        fieldsChanged();
    }

    /** Replaces the scanned fields by the leaf fields found; ticks are kept, new fields are ticked. */
    @Override
    protected void showFields(List fields) {
        // Names and ticks are captured before clearing. A new path comes in ticked and a known
        // path keeps its tick: with a ticked and b unticked, a scan of a, b, c gives a and c
        // ticked and b unticked.
        List<String> known = fields().stream().map(FieldEntry::getName).collect(Collectors.toList());
        List<String> ticked = fields().stream().filter(FieldEntry::isTicked).map(FieldEntry::getName).collect(Collectors.toList());
        List<FieldEntry> custom = fields().stream().filter(FieldEntry::isCustom).collect(Collectors.toList());
        foundOrder = new ArrayList<>();
        fields().clear();
        // Each element must be a DocumentValue; its field path becomes a non-custom row in scan
        // order.
        for (Object o : fields) {
            String path = ((DocumentValue) o).getFieldPath();
            foundOrder.add(path);
            fields().add(new FieldEntry(path, !known.contains(path) || ticked.contains(path), false));
        }
        // Custom fields follow the scanned ones, unless the scan now finds the same path, in which
        // case the scanned row replaces the custom one.
        fields().addAll(custom.stream().filter(c -> !foundOrder.contains(c.getName())).collect(Collectors.toList()));
        fieldsChanged();
    }

    /** Scans the source for its fields, unless the scan settings say not to. */
    public void loadFields(DisplayState state) {
        // With DO_NOT_SCAN, the list is left as it is.
        if (state.getScanMode() != ScanMode.DO_NOT_SCAN) {
            startScan(new SearchRequest(state));
        }
    }

    /** Shows exactly the given fields, all ticked, as a saved unit had them. */
    public void selectFields(List<String> names) {
        // Replaces every row, custom ones included, and sets foundOrder to the given order; only
        // refreshRows runs, so the consumer is not notified.
        fields().clear();
        foundOrder = new ArrayList<>(names);
        names.forEach(n -> fields().add(new FieldEntry(n, true, false)));
        refreshRows();
    }

    public void setSource(ExportSource source) {
        setExportSource(source);
    }

    /** Marks the list as possibly out of date after the source query changed. */
    public void setChanged(boolean changed) {
        setStaleWarningVisible(changed);
    }
}

/*
 * Shows the fields of a unit's DataTree in a three-column tree (field, type, source) and carries
 * out the mapping edits on it. getActions works out from the current selection which edits apply
 * and maps each to a Runnable, and the context menu is rebuilt from that map every time it opens.
 * Every edit runs through change, which applies it to the data tree first and then calls the
 * owning tab's mappingChanged. Dragging handles a single field: the drag source records it in
 * draggedField, and the Editor holds the moves between and within objects. setQuery must come
 * before any edit that looks up datasets, since those read the stored tree.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.ForeignKey;
import t3.utils.ai.validation.ErrorCheckerFactory;
import t3.utils.dataset.ArrayNode;
import t3.utils.dataset.Column;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.ContentList;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.DatasetTreeBuilder;
import t3.utils.dataset.FieldNames;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinDefinition;
import t3.utils.dataset.Node;
import t3.utils.dataset.TableDataset;
import t3.utils.document.FieldType;

/**
 * The fields of the documents of a unit as a tree, with the edits of the mapping: adding columns,
 * objects, arrays of related rows and joined tables, renaming, retyping, moving and removing
 * fields. Fields are also moved by dragging them.
 */
final class MappingTreePanel extends Composite {
    final TreeViewer viewer;
    final Editor mappingEditor = new Editor();
    /**
     * Non-null only while a drag of exactly one field is under way; dragFinished clears it.
     */
    FieldNode draggedField;
    private final MigrationFromSqlUnitTab tab;
    private final MappingTreeContentProvider content = new MappingTreeContentProvider();
    /**
     * The tree being edited; addColumn, datasetNamed and pickTable read its datasets, so it has to
     * be set through setQuery first.
     */
    private DataTree query;

    MappingTreePanel(Composite parent, MigrationFromSqlUnitTab tab) {
        super(parent, SWT.NONE);
        this.tab = tab;
        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);
        viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(content);
        // Each column reads one text from the node, while colour and tooltip come from the shared
        // label provider built in column().
        column(layout, "Field", 2, TreeNode::getLabel);
        column(layout, "Type", 1, TreeNode::getTypeName);
        column(layout, "Source", 2, n -> n.getLink() == null ? "" : n.getLink());
        ColumnViewerToolTipSupport.enableFor(viewer);
        Menu menu = new Menu(viewer.getTree());
        viewer.getTree().setMenu(menu);
        // Rebuilt on each showing so the items match the selection at that moment.
        menu.addListener(SWT.Show, e -> fillMenu(menu));
        Transfer[] types = {TextTransfer.getInstance()};
        viewer.addDragSupport(DND.DROP_MOVE, types, new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                List<?> selected = viewer.getStructuredSelection().toList();
                // Only a lone FieldNode may be dragged; a multiple selection, a root row or a
                // placeholder row cancels the drag through doit.
                draggedField = selected.size() == 1 && selected.get(0) instanceof FieldNode ? (FieldNode) selected.get(0) : null;
                event.doit = draggedField != null;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // The transferred text is just the key; the node itself stays in draggedField for
                // the drop side.
                event.data = draggedField.key;
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                draggedField = null;
            }
        });
        viewer.addDropSupport(DND.DROP_MOVE, types, new MappingDropAdapter(this, viewer));
    }

    private void column(TreeColumnLayout layout, String title, int weight, Function<TreeNode, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((TreeNode) element);
            }

            @Override
            public Color getForeground(Object element) {
                return ((TreeNode) element).getForeground();
            }

            @Override
            public String getToolTipText(Object element) {
                String tip = ((TreeNode) element).getTooltip();
                // An empty tooltip is turned into null so that no tooltip appears.
                return tip.isEmpty() ? null : tip;
            }
        });
    }

    void setQuery(DataTree query) {
        this.query = query;
        viewer.setInput(query);
        // Every level is opened so that all fields are visible once a tree is loaded.
        viewer.expandAll();
    }

    void setDisplayMode(ErrorCheckerFactory mode) {
        content.setMode(mode);
    }

    /** Shows the mapping again after a change, keeping the tree open. */
    void refresh() {
        // If nothing was open before, the tree ends collapsed; otherwise every level is expanded,
        // not just the rows that were open.
        Object[] expanded = viewer.getExpandedElements();
        viewer.refresh();
        viewer.expandAll();
        if (expanded.length == 0) {
            viewer.collapseAll();
        }
    }

    private List<TreeNode> selection() {
        List<TreeNode> nodes = new ArrayList<>();
        viewer.getStructuredSelection().toList().forEach(n -> nodes.add((TreeNode) n));
        return nodes;
    }

    /** The edits that apply to the selection, by the operation they perform. */
    Map getActions() {
        // LinkedHashMap keeps insertion order, which becomes the order of the menu items.
        Map<FieldOperation, Runnable> actions = new LinkedHashMap<>();
        List<TreeNode> nodes = selection();
        // Most edits need exactly one selected row; with several rows one is null, and only the
        // removal of several fields can apply.
        TreeNode one = nodes.size() == 1 ? nodes.get(0) : null;
        // targetObject returns null for a null node, so the add actions appear only for a single
        // row that has an object to add into, and one is then non-null.
        ContentList target = targetObject(one);
        if (target != null) {
            actions.put(FieldOperation.ADD_FINAL_FIELD, () -> addColumn(target, one.getUnit()));
            actions.put(FieldOperation.ADD_OBJECT_FIELD, () -> addObject(target));
            actions.put(FieldOperation.ADD_ARRAY_FIELD, () -> addArray(target, one.getUnit()));
            actions.put(FieldOperation.ADD_ONE_TO_ONE, () -> addJoin(target, one.getUnit()));
        }
        if (one instanceof FieldNode) {
            FieldNode field = (FieldNode) one;
            actions.put(FieldOperation.RENAME, () -> rename(field));
            // Only a value read from a column can be retyped.
            if (field.node() instanceof ColumnNode) {
                actions.put(FieldOperation.EDIT, () -> retype((ColumnNode) field.node()));
            }
            if (field.node() instanceof ArrayNode) {
                ArrayNode array = (ArrayNode) field.node();
                // Both array edits act on the array node itself: one sets an empty object as its
                // content, the other sets the content to null.
                actions.put(FieldOperation.SET_OBJECT_AS_CONTENT_OF_ARRAY, () -> change(() -> array.setContent(new ContentList())));
                actions.put(FieldOperation.CLEAR_ARRAY, () -> change(() -> array.setContent(null)));
            }
            actions.put(FieldOperation.MOVE_FIELD_UP, () -> move(field, -1));
            actions.put(FieldOperation.MOVE_FIELD_DOWN, () -> move(field, 1));
            actions.put(FieldOperation.REMOVE_ONE_FIELD, () -> change(() -> field.container.remove(field.key)));
        } else if (nodes.size() > 1 && nodes.stream().allMatch(FieldNode.class::isInstance)) {
            actions.put(FieldOperation.REMOVE_MULTIPLE_FIELDS, () -> change(() -> nodes.forEach(n -> ((FieldNode) n).container.remove(((FieldNode) n).key))));
        }
        return actions;
    }

    /** The object new fields go into: the selected object, the document, or the object of an array. */
    private static ContentList targetObject(TreeNode node) {
        // A root row adds into the document's top-level object.
        if (node instanceof RootNode) {
            return ((RootNode) node).root.getContentNode();
        }
        if (node instanceof EmptyObjectNode) {
            // A placeholder of an empty object adds into that object.
            return ((EmptyObjectNode) node).getObject();
        }
        if (node instanceof FieldNode) {
            Node value = ((FieldNode) node).node();
            // For an array, new fields go into its element object; an array of columns, or with no
            // content, gives null, so no add actions are offered.
            if (value instanceof ArrayNode) {
                value = ((ArrayNode) value).getContent();
            }
            return value instanceof ContentList ? (ContentList) value : null;
        }
        return null;
    }

    private void fillMenu(Menu menu) {
        // Items from the previous showing are disposed first.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        Map<FieldOperation, Runnable> actions = getActions();
        for (Map.Entry<FieldOperation, Runnable> action : actions.entrySet()) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(label(action.getKey()));
            item.addListener(SWT.Selection, e -> action.getValue().run());
        }
    }

    /**
     * Every operation not listed, including both removal operations, is labelled Remove.
     */
    static String label(FieldOperation operation) {
        switch (operation) {
            case ADD_FINAL_FIELD:
                return "Add field from column...";
            case ADD_OBJECT_FIELD:
                return "Add object...";
            case ADD_ARRAY_FIELD:
                return "Add array of related rows...";
            case ADD_ONE_TO_ONE:
                return "Add joined table...";
            case RENAME:
                return "Rename...";
            case EDIT:
                return "Change type...";
            case SET_OBJECT_AS_CONTENT_OF_ARRAY:
                return "Make array of objects";
            case CLEAR_ARRAY:
                return "Clear array content";
            case MOVE_FIELD_UP:
                return "Move up";
            case MOVE_FIELD_DOWN:
                return "Move down";
            default:
                return "Remove";
        }
    }

    private void change(Runnable edit) {
        // The edit is applied before the tab is told, so whatever mappingChanged refreshes already
        // sees the new mapping.
        edit.run();
        tab.mappingChanged();
    }

    private Shell shell() {
        return getShell();
    }

    private void addColumn(ContentList target, DatasetContext context) {
        List<Column> columns = new ArrayList<>();
        // Offers the columns of every dataset that NodeIndex collects for the context; a pair
        // already in the list, compared with equals, is not added again.
        for (Object dataset : new t3.utils.dataset.NodeIndex(query).collectDatasetNames(context)) {
            try {
                for (Object column : tab.queryBuilder.getMetadataCache().listColumns((Dataset) dataset)) {
                    Column c = new Column(((Dataset) dataset).getName(), (String) column);
                    if (!columns.contains(c)) {
                        columns.add(c);
                    }
                }
            } catch (RuntimeException e) {
                // A dataset that cannot be read offers no columns; the tree shows its error.
            }
        }
        // Each column is listed as dataset.column, for example orders.total; null means the user
        // cancelled or picked nothing.
        Column column = choose(shell(), "Add field", "Column to read:", columns, c -> c.getDatasetName() + "." + c.getColumnName());
        if (column != null) {
            // The key starts from the column name and is passed through FieldNames.uniqueName
            // against the object's current keys; the type comes from the column's schema.
            change(() -> target.add(FieldNames.uniqueName(column.getColumnName(), target.getKeys()),
                    new ColumnNode(column, typeOf(column))));
        }
    }

    private FieldType typeOf(Column column) {
        // Reads the schema of the column's dataset and converts the matching column with the
        // default mapping; a column not in the schema passes null to toFieldType.
        List<t3.sqlnosql.model.ColumnSchema> columns = tab.queryBuilder.getMetadataCache().fetchColumns(datasetNamed(column.getDatasetName()));
        return t3.sqlnosql.SqlUtils.toFieldType(columns.stream().filter(c -> c.getName().equals(column.getColumnName()))
                .findFirst().orElse(null), t3.sqlnosql.SqlUtils.DEFAULT_MAPPING);
    }

    private Dataset datasetNamed(String name) {
        // Precondition: a dataset with this name must be in the tree, since Optional.get throws
        // otherwise.
        return (Dataset) query.getAllNodes().stream().filter(d -> d instanceof Dataset && ((Dataset) d).getName().equals(name))
                .findFirst().get();
    }

    private void addObject(ContentList target) {
        String name = ask(shell(), "Add object", "Name of the new object:", "object");
        if (name != null) {
            // The validator in ask rejects blank text, so null here means only a cancel.
            change(() -> target.add(FieldNames.uniqueName(name, target.getKeys()), new ContentList()));
        }
    }

    /** A table chosen by the user, joined to the context's dataset through a foreign key when there is one. */
    private TableDataset pickTable(String title) {
        TableSelectionDialog dialog = new TableSelectionDialog(shell(), tab.queryBuilder.getConnection(), false);
        dialog.setTitle(title);
        // Cancel or an empty selection gives null; when several tables are selected, only the
        // first is used.
        if (dialog.open() != Window.OK || dialog.getSelectedTables().isEmpty()) {
            return null;
        }
        TableRef table = dialog.getSelectedTables().get(0);
        TableDataset dataset = new TableDataset(table.getCatalog(), table.getSchema(), table.getTableName());
        // The dataset name starts from the table name and is made unique among the tree's dataset
        // names, so two datasets of one table stay apart.
        dataset.setName(FieldNames.uniqueName(table.getTableName(), new ArrayList<>(query.getDatasetNames())));
        return dataset;
    }

    /** The conditions of a foreign key between the child table and the parent dataset's table; none without one. */
    private List<JoinCondition> joinFor(TableDataset child, Dataset parent) {
        List<JoinCondition> conditions = new ArrayList<>();
        // A parent that is not a table, such as a custom query, has no foreign keys to read, so
        // the join starts empty for the user to fill in.
        if (!(parent instanceof TableDataset)) {
            return conditions;
        }
        TableRef parentTable = ((TableDataset) parent).getTableRef();
        for (Object relation : tab.queryBuilder.getMetadataCache().getRelations(child.getTableRef())) {
            ForeignKey key = (ForeignKey) relation;
            // The key may point either way: from the child's table to the parent's, or the
            // reverse.
            boolean childHolds = key.getSourceTable().equals(child.getTableRef()) && key.getTargetTable().equals(parentTable);
            boolean parentHolds = key.getSourceTable().equals(parentTable) && key.getTargetTable().equals(child.getTableRef());
            // Only the first matching foreign key is used; once conditions is non-empty, later
            // keys are skipped.
            if (conditions.isEmpty() && (childHolds || parentHolds)) {
                for (int i = 0; i < key.getSourceColumns().size(); i++) {
                    String source = (String) key.getSourceColumns().get(i);
                    String target = (String) key.getTargetColumns().get(i);
                    // Each condition puts the child's column first and the parent's second. For
                    // example, a key from orders.customer_id to customers.id, with orders as the
                    // child, gives (customer_id, id).
                    conditions.add(childHolds ? new JoinCondition(source, target) : new JoinCondition(target, source));
                }
            }
        }
        return conditions;
    }

    private void addArray(ContentList target, DatasetContext context) {
        TableDataset dataset = pickTable("Add array of related rows");
        if (dataset == null) {
            return;
        }
        // The array reads the picked table in a new context whose parent is the current context's
        // dataset, joined through the foreign key found and with no joins of its own yet.
        ArrayNode array = new ArrayNode(new DatasetContext(dataset, context.getDataset().getName(),
                joinFor(dataset, context.getDataset()), new ArrayList<>()));
        ContentList element = new ContentList();
        // The element object is filled with the table's columns by DatasetTreeBuilder, from the
        // metadata cache.
        new DatasetTreeBuilder(tab.queryBuilder.getMetadataCache()).populateColumns(element, dataset);
        array.setContent(element);
        // The field's key is the dataset name passed through uniqueName against the target's keys.
        change(() -> target.add(FieldNames.uniqueName(dataset.getName(), target.getKeys()), array));
    }

    /** Joins a table to each row; its columns become a nested object, fields next to the others, or none. */
    private void addJoin(ContentList target, DatasetContext context) {
        TableDataset dataset = pickTable("Add joined table");
        if (dataset == null) {
            return;
        }
        // One-element arrays carry the dialog's answers out of the anonymous class, which can only
        // capture effectively final locals.
        ChildFieldsMode[] mode = new ChildFieldsMode[1];
        String[] name = new String[1];
        Dialog dialog = new Dialog(shell()) {
            private NestedObjectComposite choice;

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                choice = new NestedObjectComposite(area, SWT.NONE);
                choice.setNestedObjectName(dataset.getName());
                return area;
            }

            @Override
            protected void okPressed() {
                // Read in okPressed, before the superclass closes the dialog, while the composite
                // still exists.
                mode[0] = choice.getSelectedType();
                name[0] = choice.getNestedObjectName();
                super.okPressed();
            }
        };
        if (dialog.open() != Window.OK) {
            return;
        }
        change(() -> {
            // The join is recorded on the context in every mode, so NO_FIELDS still joins the
            // table without adding any field.
            context.getJoins().add(new JoinDefinition(dataset, context.getDataset().getName(), joinFor(dataset, context.getDataset())));
            DatasetTreeBuilder builder = new DatasetTreeBuilder(tab.queryBuilder.getMetadataCache());
            if (mode[0] == ChildFieldsMode.NESTED_OBJECT) {
                ContentList object = new ContentList();
                builder.populateColumns(object, dataset);
                // A blank name falls back to the dataset name.
                target.add(FieldNames.uniqueName(name[0].isBlank() ? dataset.getName() : name[0], target.getKeys()), object);
            } else if (mode[0] == ChildFieldsMode.TOP_LEVEL_FIELDS) {
                ContentList fields = new ContentList();
                builder.populateColumns(fields, dataset);
                // Each column field is moved into the target object under a key passed through
                // uniqueName against the target's current keys, so no existing field is replaced.
                fields.getEntries().forEach(e -> target.add(FieldNames.uniqueName((String) e.getKey(), target.getKeys()), (Node) e.getValue()));
            }
        });
    }

    private void rename(FieldNode field) {
        String name = ask(shell(), "Rename field", "New name of the field:", field.key);
        // A cancel, an unchanged name or a name already used in the same object does nothing,
        // which keeps keys within an object distinct.
        if (name != null && !name.equals(field.key) && !field.container.getKeys().contains(name)) {
            // Arguments are evaluated left to right, so indexOf finds the key before remove takes
            // it out, and the field returns to its old position under the new name.
            change(() -> field.container.insert(field.container.indexOf(field.key), name, field.container.remove(field.key)));
        }
    }

    private void retype(ColumnNode column) {
        // A fixed list of types is offered; cancelling or picking nothing leaves the type as it
        // is.
        FieldType type = choose(shell(), "Change type", "Type of the field:", Arrays.asList(FieldType.STRING, FieldType.NUMBER,
                FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE,
                FieldType.TIMESTAMP, FieldType.OBJECT_ID, FieldType.BINARY, FieldType.OBJECT, FieldType.ARRAY), FieldType::getDescription);
        if (type != null) {
            change(() -> column.setFieldType(type));
        }
    }

    private void move(FieldNode field, int by) {
        // by is -1 or 1. Moving the first field up gives index -1 and moving the last one down
        // gives the size, and both do nothing.
        int index = field.container.indexOf(field.key) + by;
        if (index >= 0 && index < field.container.getKeys().size()) {
            // For example, moving a down in [a, b, c] gives index 1; removing a leaves [b, c], and
            // inserting at 1 gives [b, a, c].
            change(() -> field.container.insert(index, field.key, field.container.remove(field.key)));
        }
    }

    static String ask(Shell shell, String title, String message, String initial) {
        // The validator keeps OK disabled while the text is blank, so a returned name is never
        // empty; it comes back trimmed, and null means cancel.
        InputDialog dialog = new InputDialog(shell, title, message, initial, text -> text.isBlank() ? "Enter a name" : null);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }

    /** The item the user picks from a list, or null. */
    static <T> T choose(Shell shell, String title, String message, List<T> items, Function<T, String> label) {
        // A one-element array carries the choice out of the anonymous dialog class.
        Object[] chosen = new Object[1];
        Dialog dialog = new Dialog(shell) {
            private org.eclipse.swt.widgets.List list;

            @Override
            protected void configureShell(Shell s) {
                super.configureShell(s);
                s.setText(title);
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                new org.eclipse.swt.widgets.Label(area, SWT.NONE).setText(message);
                list = new org.eclipse.swt.widgets.List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
                GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                data.heightHint = 250;
                data.widthHint = 300;
                list.setLayoutData(data);
                items.forEach(i -> list.add(label.apply(i)));
                // A double-click or Enter on an item confirms it like OK.
                list.addListener(SWT.DefaultSelection, e -> okPressed());
                return area;
            }

            @Override
            protected void okPressed() {
                // OK with no item selected still closes the dialog but leaves chosen[0] null, so
                // null is returned.
                if (list.getSelectionIndex() >= 0) {
                    chosen[0] = items.get(list.getSelectionIndex());
                }
                super.okPressed();
            }
        };
        // chosen[0] only ever holds an element of items, so the unchecked cast matches T.
        return dialog.open() == Window.OK ? (T) chosen[0] : null;
    }

    /** Moves fields between and within objects. */
    final class Editor {

        /**
         * The field is appended at the end of the target, under its key passed through uniqueName
         * against the target's keys.
         */
        void moveInto(ContentList from, String key, ContentList to) {
            change(() -> {
                Node node = from.remove(key);
                to.add(FieldNames.uniqueName(key, to.getKeys()), node);
            });
        }

        void moveAfter(ContentList from, String key, ContentList to, String targetKey) {
            // Offset 1 puts the field just after targetKey, and 0 puts it just before.
            moveNear(from, key, to, targetKey, 1);
        }

        void moveBefore(ContentList from, String key, ContentList to, String targetKey) {
            moveNear(from, key, to, targetKey, 0);
        }

        private void moveNear(ContentList from, String key, ContentList to, String targetKey, int offset) {
            // Dropping a field onto itself changes nothing and does not notify the tab.
            if (from == to && key.equals(targetKey)) {
                return;
            }
            change(() -> {
                Node node = from.remove(key);
                // Within one object the key is kept, since it was removed first; across objects it
                // is passed through uniqueName against the target's keys.
                String name = from == to ? key : FieldNames.uniqueName(key, to.getKeys());
                // targetKey's index is read after the removal, so it stays correct when the moved
                // field sat before the target. For example, moving a after c in [a, b, c]:
                // removing a leaves [b, c], c is at 1, and inserting at 2 gives [b, c, a].
                to.insert(to.indexOf(targetKey) + offset, name, node);
            });
        }
    }
}

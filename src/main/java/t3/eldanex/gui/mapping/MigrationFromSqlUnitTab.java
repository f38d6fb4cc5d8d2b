/*
 * Builds the mapping editor for one unit and uses a stack layout to switch between it and a
 * placeholder page, depending on whether the owning tab has a source connection. The dataset tree
 * and the join dialog report edits through mappingChanged, which refreshes the mapping and dataset
 * views and posts an out-of-date notice. The preview is reread only through refreshPreview, from
 * the toolbar button or from refreshView. Choosing a dataset starts a background read of its
 * columns, and the result is applied on the UI thread only if no newer choice was made in the
 * meantime.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import mongo.utils.NamedThread;
import t3.eldanex.gui.license.NoticeBar;
import t3.eldanex.gui.license.NoticeBuilder;
import t3.eldanex.gui.license.NoticeType;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.JoinCondition;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.swt.AsyncUtils;

/**
 * The mapping editor of one unit: its datasets and joins, the fields of its documents, the
 * columns of the chosen dataset and a JSON preview. A custom query unit also shows its query.
 */
class MigrationFromSqlUnitTab extends Composite {
    /**
     * The owning migration tab: every connection check and metadata read here goes through it, and
     * its validateConfiguration is handed to both trees.
     */
    final MigrationFromSqlTab queryBuilder;
    final NoticeBar noticeBar;
    final ToolItem runButton;
    DataTree dataTree;
    final PreviewPanel treePanel;
    final MappingTreePanel treeView;
    final DatasetTreePanel tableView;
    final ColumnList columnSelector;
    /**
     * Holds the placeholder and the editor as its two children; topControl decides which one is
     * visible.
     */
    private final StackLayout stack = new StackLayout();
    private final Composite editor;
    private final MappingsPage placeholder;
    /**
     * Counts column reads: each selection change takes the next number, and a finished read whose
     * number is no longer current is dropped.
     */
    private int columnRequest;

    MigrationFromSqlUnitTab(Composite parent, MigrationFromSqlTab owner, DataTree tree) {
        super(parent, SWT.NONE);
        this.queryBuilder = owner;
        this.dataTree = tree;
        // The placeholder is created first and the editor second, both as children of this stacked
        // composite; neither shows until openMappings sets topControl.
        setLayout(stack);
        placeholder = new MappingsPage(this, this);
        editor = new Composite(this, SWT.NONE);
        editor.setLayout(new GridLayout(1, false));
        ToolBar bar = new ToolBar(editor, SWT.FLAT | SWT.RIGHT);
        addAction(bar, "Add field", FieldOperation.ADD_FINAL_FIELD);
        addAction(bar, "Add object", FieldOperation.ADD_OBJECT_FIELD);
        addAction(bar, "Add array", FieldOperation.ADD_ARRAY_FIELD);
        addAction(bar, "Join table", FieldOperation.ADD_ONE_TO_ONE);
        addAction(bar, "Rename", FieldOperation.RENAME);
        // Remove hands two operations to a single listener, so one button stands for removing one
        // field and removing several.
        addAction(bar, "Remove", FieldOperation.REMOVE_ONE_FIELD, FieldOperation.REMOVE_MULTIPLE_FIELDS);
        addAction(bar, "Up", FieldOperation.MOVE_FIELD_UP);
        addAction(bar, "Down", FieldOperation.MOVE_FIELD_DOWN);
        new ToolItem(bar, SWT.SEPARATOR);
        runButton = new ToolItem(bar, SWT.PUSH);
        runButton.setText("Refresh preview");
        runButton.addListener(SWT.Selection, e -> refreshPreview());
        noticeBar = new NoticeBar(editor, SWT.NONE);
        // Only a custom query unit gets the SQL text editor and its rebuild button, placed above
        // the split panes.
        if (tree.getDataset() instanceof CustomQueryDataset) {
            createQueryEditor(editor, (CustomQueryDataset) tree.getDataset());
        }
        SashForm split = new SashForm(editor, SWT.HORIZONTAL);
        split.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        SashForm left = new SashForm(split, SWT.VERTICAL);
        tableView = new DatasetTreePanel(left, SWT.NONE);
        // A join edit from the dataset tree passes that join's dataset, parent name, conditions
        // and setter, so the dialog's result is written back into the same join.
        tableView.setOnEditDataset((context, join) -> editJoin(((t3.utils.dataset.JoinDefinition) join).getDataset(),
                ((t3.utils.dataset.JoinDefinition) join).getParentName(), ((t3.utils.dataset.JoinDefinition) join).getJoinConditions(),
                ((t3.utils.dataset.JoinDefinition) join)::setJoinConditions));
        // An array node edits the join held in its dataset context in the same way.
        tableView.setOnEditArray(array -> {
            DatasetContext context = ((t3.utils.dataset.ArrayNode) array).getContext();
            editJoin(context.getDataset(), context.getParentName(), context.getJoinConditions(), context::setJoinConditions);
        });
        tableView.setOnJoinChanged((context, dataset) -> mappingChanged());
        // Each selection change rereads the columns of the newly chosen dataset.
        tableView.treeViewer.addSelectionChangedListener(e -> refreshSelection());
        columnSelector = new ColumnList(left);
        treeView = new MappingTreePanel(split, this);
        treePanel = new PreviewPanel(split);
        // Weights for the left column (dataset tree over column list), the mapping tree and the
        // preview, so they take 2, 3 and 2 of 7 parts of the width.
        split.setWeights(new int[]{2, 3, 2});
        // showTree gives the tree to all three views before openMappings picks the visible page;
        // openMappings also needs runButton, which is built above.
        showTree();
        openMappings();
    }

    private void addAction(ToolBar bar, String text, FieldOperation... operations) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new RunMappedActionListener(this, List.of(operations)));
    }

    private void createQueryEditor(Composite parent, CustomQueryDataset query) {
        HelpView queryEditor = new HelpView(parent, SWT.BORDER, ExportFormatType.SQL, HelpView.LINE_NUMBERS);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Fixes the query text at 90 pixels high; without vertical grab, the split panes below
        // take the remaining height.
        data.heightHint = 90;
        queryEditor.setLayoutData(data);
        queryEditor.setText(query.getQuery());
        Button rebuild = new Button(parent, SWT.PUSH);
        rebuild.setText("Create new default mapping from the query");
        rebuild.addSelectionListener(new CreateDefaultMappingListener(this, queryEditor));
    }

    /**
     * Pushes whatever dataTree now holds into the preview, the mapping tree and the dataset tree;
     * refreshView calls it again for the same purpose.
     */
    private void showTree() {
        treePanel.setTree(dataTree);
        treeView.setDisplayMode(queryBuilder::validateConfiguration);
        treeView.setQuery(dataTree);
        tableView.setDisplayMode(queryBuilder::validateConfiguration);
        tableView.setQuery(dataTree);
    }

    /** Shows the editor while the source connection is open, the placeholder otherwise. */
    void openMappings() {
        // With no connection the placeholder shows and the preview button is disabled, since a
        // preview read needs the connection.
        boolean connected = queryBuilder.getConnection() != null;
        stack.topControl = connected ? editor : placeholder;
        runButton.setEnabled(connected);
        // Lays out all descendants again so the newly chosen top control is sized and drawn.
        layout(true, true);
    }

    /** Shows the whole mapping again, with the preview brought up to date. */
    void refreshView() {
        showTree();
        // Dismisses the notice and sets the button from the current connection before rereading;
        // with no connection, refreshPreview does nothing and the old preview text stays.
        noticeBar.dismiss(NoticeType.RESULTS_OUT_OF_DATE);
        runButton.setEnabled(queryBuilder.getConnection() != null);
        refreshPreview();
    }

    /** After an edit: the views follow and the preview is marked out of date. */
    void mappingChanged() {
        treeView.refresh();
        tableView.refreshColumns();
        // Only posts the notice; the preview itself is not reread until refreshPreview runs.
        noticeBar.post(new NoticeBuilder(NoticeType.RESULTS_OUT_OF_DATE,
                "The mapping changed since the preview was read; refresh the preview to see its documents.").build());
    }

    private void refreshPreview() {
        // Without a connection nothing is read and the out-of-date notice stays up.
        if (queryBuilder.getConnection() != null) {
            noticeBar.dismiss(NoticeType.RESULTS_OUT_OF_DATE);
            treePanel.refresh(queryBuilder.getConnection());
        }
    }

    /** Lists the columns of the dataset chosen in the dataset tree. */
    void refreshSelection() {
        // The number is taken before any early return, so even clearing the list invalidates reads
        // still running for an earlier choice.
        int request = ++columnRequest;
        Object node = tableView.treeViewer.getStructuredSelection().getFirstElement();
        Dataset dataset = node == null ? null : DatasetLabels.datasetOf((DatasetTreePanel.TreeNode) node);
        // No selection, a node with no dataset, or no metadata cache clears the list instead of
        // reading.
        if (dataset == null || queryBuilder.getMetadataCache() == null) {
            columnSelector.clear();
            return;
        }
        columnSelector.setBusy(true);
        // The column read runs off the UI thread; its result comes back through asyncExec on the
        // list's display.
        new NamedThread(() -> {
            try {
                List<String> columns = queryBuilder.getMetadataCache().listColumns(dataset);
                AsyncUtils.asyncExec(columnSelector, () -> {
                    // Example: choosing A takes request 1 and then B takes 2; if A's read finishes
                    // last, 1 differs from 2 and A's columns are dropped.
                    if (request != columnRequest) {
                        return;
                    }
                    columnSelector.setBusy(false);
                    columnSelector.setItems(columns);
                });
            } catch (RuntimeException e) {
                AsyncUtils.asyncExec(columnSelector, () -> {
                    if (request != columnRequest) {
                        return;
                    }
                    columnSelector.setBusy(false);
                    // On failure the list is replaced by the exception's message, or by its
                    // toString when the message is null.
                    columnSelector.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                });
            }
        }, "SQL migration columns").start();
    }

    /** Edits the conditions that join a dataset to its parent in a dialog. */
    private void editJoin(Dataset dataset, String parentName, List<JoinCondition> conditions,
            java.util.function.Consumer<List<JoinCondition>> apply) {
        // Finds the parent by name among all nodes of the tree, taking the first dataset with that
        // name.
        Dataset parent = (Dataset) dataTree.getAllNodes().stream()
                .filter(d -> d instanceof Dataset && ((Dataset) d).getName().equals(parentName)).findFirst().orElse(null);
        // With no matching parent, or no metadata cache, the edit is skipped without any message.
        if (parent == null || queryBuilder.getMetadataCache() == null) {
            return;
        }
        // Both column lists are read on the UI thread here; a failed read gives an empty list, so
        // the dialog still opens.
        List<String> columns = columnsOf(dataset);
        List<String> parentColumns = columnsOf(parent);
        // A one-element array, so the anonymous dialog can set the panel inside createDialogArea,
        // which open() calls, and okPressed can read it later.
        JoinEditPanel[] panel = new JoinEditPanel[1];
        Dialog dialog = new Dialog(getShell()) {
            @Override
            protected Control createDialogArea(Composite area) {
                Composite content = (Composite) super.createDialogArea(area);
                new Label(content, SWT.NONE).setText(dataset.getName() + " joins " + parentName + " where:");
                panel[0] = new JoinEditPanel(content, columns, parentColumns, conditions);
                return content;
            }

            @Override
            protected void okPressed() {
                // The conditions are written back through apply before the dialog closes; Cancel
                // leaves the join untouched.
                apply.accept(panel[0].getConditions());
                super.okPressed();
            }
        };
        // open() blocks until the dialog closes, and only OK marks the mapping as changed.
        if (dialog.open() == Dialog.OK) {
            mappingChanged();
        }
    }

    private List<String> columnsOf(Dataset dataset) {
        try {
            return queryBuilder.getMetadataCache().listColumns(dataset);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The columns of a dataset, or why they cannot be read. */
    static final class ColumnList extends Composite {
        private final Label status;
        private final org.eclipse.swt.widgets.List list;

        ColumnList(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(1, false));
            status = new Label(this, SWT.NONE);
            status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            list = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL);
            list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Starts with the prompt to choose a dataset and an empty list.
            clear();
        }

        void setBusy(boolean busy) {
            status.setText(busy ? "Reading columns..." : "Columns:");
        }

        void setItems(List<String> items) {
            list.setItems(items.toArray(new String[0]));
        }

        void clear() {
            list.removeAll();
            status.setText("Choose a dataset to see its columns.");
        }

        /**
         * Empties the list so that no columns from an earlier dataset stay next to the error.
         */
        void setErrorMessage(String message) {
            list.removeAll();
            status.setText(message);
        }
    }
}

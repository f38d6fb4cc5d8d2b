/*
 * Builds a two-column SWT form whose import reads rows from a SQL connection and writes them into
 * a MongoDB collection. A TaskDialog wired in the constructor gets problems() as the list of
 * blocking issues, run() to start the import now, and an action that turns the form into a
 * SqlImportUnit through buildUnit(). Opening a source connection goes through connected(), which
 * stores the metadata provider and lists the tables on a background thread, then posts the results
 * back through AsyncUtils. The tables combo and tableRefs are filled together, so a combo index
 * selects the matching TableRef. A non-blank query takes precedence over the selected table in
 * buildUnit().
 */
package t3.utils.export.imports.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.TabManager;
import app.utils.connman.Connection;
import mongo.utils.NamedThread;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialog;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import t3.f.task.TaskType;
import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.task.SqlImportTask;
import t3.utils.async.components.ActiveComponent;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.csvimport.ConnectionSelector;
import t3.utils.export.sources.SqlImportSource;
import t3.utils.export.sql.SqlConnectionPanel;
import t3.utils.export.units.SqlImportUnit;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.swt.AsyncUtils;
import t3.utils.ui.tabs.TabItemHost;

/**
 * The SQL import tab: the rows of a table or of a query of a SQL connection become the documents
 * of a MongoDB collection, run at once or saved as a task.
 */
public final class SqlImportTab extends ActiveComponent {
    private final TabItemHost tabItem;
    private final SqlConnectionPanel sourcePanel;
    private final Combo tables;
    private final Text query;
    private final ConnectionSelector target;
    private final Text database;
    private final Text collection;
    private final Combo insertion;
    /**
     * Kept in step with the items of the tables combo because both are filled in the same
     * callback, so tables.getSelectionIndex() indexes this list.
     */
    private final List<TableRef> tableRefs = new ArrayList<>();
    /**
     * Null until a source connection is opened; problems() reports this as its first check, and
     * buildUnit() dereferences it.
     */
    private MetadataProvider provider;

    private SqlImportTab(Composite parent, TabItemHost tabItem, String name, Connection targetConnection, String targetDatabase) {
        super(parent, SWT.NONE);
        this.tabItem = tabItem;
        setLayout(new GridLayout(2, false));
        // The action builds a SqlImportTask named by the dialog from the current form. The result
        // callback renames the tab after the task and binds the tab to it.
        TaskDialog taskDialog = new TaskBuilder()
                .setName(name)
                .setDescription("SqlImport Tab")
                .setStartAndStoppable(this::problems)
                .setShell(getShell())
                .setAction((BiFunction<String, Boolean, SqlImportTask>) (taskName, created) -> new SqlImportTask(taskName, buildUnit()))
                .setOnResult((SqlImportTask task) -> {
                    // The tab item may already be closed when the task arrives, so its title is
                    // only set while it is still alive.
                    if (!tabItem.isDisposed()) {
                        tabItem.setText(task.getName());
                    }
                    TabManager.getInstance().bindTab(this, task);
                })
                .setOnStart(this::run)
                .build();
        TaskToolbar toolbar = new TaskToolbar(this, SWT.NONE, taskDialog, "Run import", null);
        toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        label("Source SQL connection:");
        // The panel reports opened connections through connected, which also handles null by
        // clearing the tables and resetting the panel.
        sourcePanel = new SqlConnectionPanel(this, this::connected);
        sourcePanel.loadConnections();
        label("Table:");
        tables = new Combo(this, SWT.READ_ONLY);
        tables.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        label("Or a query:");
        query = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData queryData = new GridData(SWT.FILL, SWT.FILL, true, false);
        queryData.heightHint = 60;
        query.setLayoutData(queryData);
        label("Target MongoDB connection:");
        target = ConnectionSelector.create(this, "Connection", true);
        if (targetConnection != null) {
            target.select(targetConnection.getId());
        }
        database = text("Database:", targetDatabase);
        collection = text("Collection:", null);
        label("Insertion mode:");
        insertion = new Combo(this, SWT.READ_ONLY);
        insertion.setItems(Arrays.stream(ExportInsertionMethod.values()).map(ExportInsertionMethod::toLongDescription).toArray(String[]::new));
        // INSERT is selected by its ordinal, which equals its combo index because the items were
        // added in values() order.
        insertion.select(ExportInsertionMethod.INSERT.ordinal());
        // Picking a table clears any query so that the table is what gets imported. The collection
        // is prefilled with the table name only when the user has not typed one.
        tables.addListener(SWT.Selection, e -> {
            query.setText("");
            if (collection.getText().isBlank()) {
                collection.setText(tableRefs.get(tables.getSelectionIndex()).getTableName());
            }
        });
        initialize();
    }

    /** A tab for a saved import: its query is shown, and the provider when it could be opened. */
    public static SqlImportTab create(Composite parent, TabItemHost tabItem, SqlImportSource source, String name, MetadataProvider provider) {
        SqlImportTab tab = new SqlImportTab(parent, tabItem, name, null, null);
        tab.query.setText(source.getQuery());
        if (provider != null) {
            // Goes through the same path as a live connection so the table list is loaded as well.
            tab.connected(provider);
        }
        return tab;
    }

    public static SqlImportTab createNew(Composite parent, TabItemHost tabItem, Connection targetConnection, String targetDatabase) {
        return new SqlImportTab(parent, tabItem, null, targetConnection, targetDatabase);
    }

    private void connected(MetadataProvider opened) {
        provider = opened;
        // Old tables are cleared first so that no index can point into the previous connection's
        // list.
        tableRefs.clear();
        tables.removeAll();
        if (opened == null) {
            sourcePanel.reset();
            return;
        }
        sourcePanel.setConnection(opened.getConnectionConfig());
        // Listing tables can take time, so it runs on a named background thread. Widgets are only
        // touched inside the AsyncUtils.asyncExec callbacks, because SWT widgets belong to the UI
        // thread.
        new NamedThread(() -> {
            try {
                List<TableRef> found = SqlUtils.listTables(opened);
                AsyncUtils.asyncExec(this, () -> {
                    // tableRefs and the combo items are filled in the same callback and in the
                    // same order, which keeps their indexes aligned.
                    tableRefs.addAll(found);
                    tables.setItems(found.stream().map(TableRef::getLabel).toArray(String[]::new));
                });
            } catch (RuntimeException e) {
                // Only RuntimeException is caught here. On such a failure the table list stays
                // empty and the error is shown in a dialog.
                AsyncUtils.asyncExec(this, () -> Dialogs.showError(getShell(), "Unable to list tables", e));
            }
        }, "SQL import tables").start();
    }

    private void label(String text) {
        new Label(this, SWT.NONE).setText(text);
    }

    private Text text(String label, String value) {
        label(label);
        Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value == null ? "" : value);
        return text;
    }

    /** The table's name is quoted in the dialect of the connection. */
    private SqlImportUnit buildUnit() {
        SqlImportSource source;
        // A non-blank query wins over any table choice. Without one, a selected table is required,
        // which problems() checks.
        if (!query.getText().isBlank()) {
            source = new SqlImportSource(null, query.getText().trim());
        } else {
            TableRef table = tableRefs.get(tables.getSelectionIndex());
            // Example: schema "sales" with table "orders" becomes the quoted schema, a dot and the
            // quoted table, and with no schema only the quoted table name is used. This string is
            // passed as the table argument with a null query, the reverse of the query case.
            String schema = table.getSchema() == null ? "" : provider.getDialect().quote(table.getSchema()) + ".";
            source = new SqlImportSource(schema + provider.getDialect().quote(table.getTableName()), null);
        }
        // The insertion method is looked up by combo index in values(), the same order that was
        // used to fill the combo.
        return new SqlImportUnit(provider.getConnectionConfig().getId(), source, target.getSelectedConnection().getId(),
                database.getText().trim(), collection.getText().trim(), ExportInsertionMethod.values()[insertion.getSelectionIndex()]);
    }

    /**
     * Collects readable reasons why the import cannot run, and an empty list means the form is
     * complete. The table-or-query check only runs when a provider exists, so at most one source
     * problem is reported.
     */
    private List<String> problems() {
        List<String> problems = new ArrayList<>();
        if (provider == null) {
            problems.add("Connect to the source SQL database.");
        } else if (query.getText().isBlank() && tables.getSelectionIndex() < 0) {
            problems.add("Choose a table or enter a query.");
        }
        if (target.getSelectedConnection() == null) {
            problems.add("Choose the target MongoDB connection.");
        }
        if (database.getText().isBlank() || collection.getText().isBlank()) {
            problems.add("Enter the target database and collection.");
        }
        return problems;
    }

    private void run() {
        // Asks the user to confirm a single import first; declining leaves everything unchanged.
        if (!TaskDialogs.confirmImport(getShell(), 1, TaskType.JOB_EXECUTION)) {
            return;
        }
        // The unit is built here, before the thread starts, because it reads widget values that
        // must be read on the UI thread.
        SqlImportUnit unit = buildUnit();
        new NamedThread(() -> {
            try {
                // Any exception from execute is caught. Both success and failure are reported in
                // dialogs posted back through AsyncUtils.
                unit.execute();
                AsyncUtils.asyncExec(this, () -> Dialogs.showInfo(getShell(), "SQL import", "The import has finished."));
            } catch (Exception e) {
                AsyncUtils.asyncExec(this, () -> Dialogs.showError(getShell(), "SQL import failed", e));
            }
        }, "SQL import").start();
    }
}

/*
 * Builds a form that copies one MongoDB collection into a SQL table, using a SqlExportOptions
 * object that fills the widgets and receives their values back. The task toolbar checks the form
 * with problems, saves it as a MigrationToSqlTask built from readOptions, and starts a direct run
 * through run. The target connection reaches the form only through targetConnected, which keeps
 * provider and the connection panel in step. A run reads the form on the UI thread, migrates on
 * its own thread, and reports the row count or the error back on the UI thread.
 */
package t3.eldanex.gui.migrationtosql;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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
import t3.sqlnosql.metadata.MetadataProvider;
import t3.task.MigrationToSqlTask;
import t3.utils.async.components.ActiveComponent;
import t3.utils.export.csvimport.ConnectionSelector;
import t3.utils.export.sql.SqlConnectionPanel;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.sqlexport.SqlExportOptions;
import t3.utils.swt.AsyncUtils;
import t3.utils.ui.tabs.TabItemHost;

/**
 * The MongoDB to SQL migration tab: a collection of a MongoDB connection is written to a table of
 * a SQL connection, run at once or saved as a task.
 */
public final class SqlExportTab extends ActiveComponent {
    private final TabItemHost tabItem;
    private final SqlExportOptions options;
    private final ConnectionSelector source;
    private final Text database;
    private final Text collection;
    private final SqlConnectionPanel target;
    private final Text table;
    private final Button create;
    private final Button drop;
    /**
     * Set only by targetConnected. Null means no target connection, which problems reports, and in
     * that case readOptions leaves the options' connection as it was.
     */
    private MetadataProvider provider;

    private SqlExportTab(Composite parent, TabItemHost tabItem, SqlExportOptions options, String name, MetadataProvider provider) {
        super(parent, SWT.NONE);
        this.tabItem = tabItem;
        this.options = options;
        setLayout(new GridLayout(2, false));
        // Saving builds a MigrationToSqlTask from the current form under the name the user gives.
        // Once it is saved, the tab takes the task's name unless its item is already disposed, and
        // the tab is bound to the task.
        TaskDialog taskDialog = new TaskBuilder()
                .setName(name)
                .setDescription("MigrationToSql Tab")
                .setStartAndStoppable(this::problems)
                .setShell(getShell())
                .setAction((BiFunction<String, Boolean, MigrationToSqlTask>) (taskName, created) -> new MigrationToSqlTask(taskName, readOptions()))
                .setOnResult((MigrationToSqlTask task) -> {
                    if (!tabItem.isDisposed()) {
                        tabItem.setText(task.getName());
                    }
                    TabManager.getInstance().bindTab(this, task);
                })
                .setOnStart(this::run)
                .build();
        TaskToolbar toolbar = new TaskToolbar(this, SWT.NONE, taskDialog, "Run migration", null);
        toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        label("Source MongoDB connection:");
        source = ConnectionSelector.create(this, "Connection", true);
        source.select(options.sourceConnectionId);
        database = text("Database:", options.database);
        collection = text("Collection:", options.collection);
        label("Target SQL connection:");
        target = new SqlConnectionPanel(this, this::targetConnected);
        target.loadConnections();
        // Without a stored table name, the table defaults to the collection name, so a new
        // migration of orders targets a table called orders.
        table = text("Table:", options.tableName == null ? options.collection : options.tableName);
        create = check("Create the table", options.createTable);
        drop = check("Drop an existing table first", options.dropTable);
        // This uses the constructor parameter, not the field, which stays null until
        // targetConnected sets it, so a tab opened with a live provider starts connected.
        if (provider != null) {
            targetConnected(provider);
        }
        initialize();
    }

    /**
     * Called by the connection panel and by the constructor. A null provider resets the panel;
     * otherwise the panel shows the provider's connection config.
     */
    private void targetConnected(MetadataProvider opened) {
        provider = opened;
        if (opened == null) {
            target.reset();
        } else {
            target.setConnection(opened.getConnectionConfig());
        }
    }

    public static SqlExportTab create(Composite parent, TabItemHost tabItem, SqlExportOptions options, String name, MetadataProvider provider) {
        return new SqlExportTab(parent, tabItem, options, name, provider);
    }

    /** A new migration of the collection chosen in the connection tree, if any. */
    public static SqlExportTab createNew(Composite parent, TabItemHost tabItem, Connection connection, String database, String collection) {
        // Only the source fields are set. The table name stays null, so the table field shows the
        // collection name, and the tab starts with no task name and no target connection.
        SqlExportOptions options = new SqlExportOptions();
        options.sourceConnectionId = connection == null ? null : connection.getId();
        options.database = database;
        options.collection = collection;
        return new SqlExportTab(parent, tabItem, options, null, null);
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

    private Button check(String text, boolean selected) {
        // An empty label fills the first grid column so the check box lines up under the text
        // fields.
        new Label(this, SWT.NONE);
        Button button = new Button(this, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        return button;
    }

    /**
     * Writes the trimmed form values into the options field and returns what
     * SqlExportOptions.fromMap builds from their map form. The target connection id is written
     * only while a provider is set.
     */
    private SqlExportOptions readOptions() {
        options.sourceConnectionId = source.getSelectedConnection() == null ? null : source.getSelectedConnection().getId();
        options.database = database.getText().trim();
        options.collection = collection.getText().trim();
        options.tableName = table.getText().trim();
        options.createTable = create.getSelection();
        options.dropTable = drop.getSelection();
        if (provider != null) {
            options.setConnection(provider.getConnectionConfig().getId());
        }
        return SqlExportOptions.fromMap(options.toMap());
    }

    /**
     * Each missing input adds one message, and an empty list means the form can run. Text made
     * only of whitespace counts as missing.
     */
    private List<String> problems() {
        List<String> problems = new ArrayList<>();
        if (source.getSelectedConnection() == null) {
            problems.add("Choose the source MongoDB connection.");
        }
        if (database.getText().isBlank() || collection.getText().isBlank()) {
            problems.add("Enter the source database and collection.");
        }
        if (provider == null) {
            problems.add("Connect to the target SQL database.");
        }
        if (table.getText().isBlank()) {
            problems.add("Enter the target table.");
        }
        return problems;
    }

    private void run() {
        if (!TaskDialogs.confirmMigrationTo(getShell(), 1, TaskType.JOB_EXECUTION)) {
            return;
        }
        // The options, source connection and provider are captured here on the UI thread, so the
        // worker thread uses these values even if the form changes during the run.
        SqlExportOptions run = readOptions();
        Connection connection = source.getSelectedConnection();
        MetadataProvider sql = provider;
        new NamedThread(() -> {
            try {
                int rows = MigrationToSqlTask.migrate(run, sql, connection.getDatabase(run.database).getCollection(run.collection));
                // Dialogs have to be opened on the UI thread, so both success and failure are
                // posted back through AsyncUtils.asyncExec.
                AsyncUtils.asyncExec(this, () -> Dialogs.showInfo(getShell(), "Migration to SQL",
                        rows + " rows written to " + run.tableName + "."));
            } catch (Exception e) {
                AsyncUtils.asyncExec(this, () -> Dialogs.showError(getShell(), "Migration to SQL failed", e));
            }
        }, "Migration to SQL").start();
    }
}

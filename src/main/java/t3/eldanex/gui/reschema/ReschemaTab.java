/*
 * Builds a form for reshaping a MongoDB collection: connection, database, source and target
 * collections, a drop flag, and a text area with one field mapping per line. toTask turns the form
 * into a ReschemaTask, which Load Fields, Run and Save as Task all start from. Load Fields fills
 * the text area from sample documents, Run passes the task to ReschemaTask.run, and Save stores it
 * through TaskManager. Database work runs off the UI thread through background, which shows
 * progress and any failure in the status label.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.task.ReschemaTask;
import t3.task.TaskManager;
import t3.utils.async.components.ActiveComponent;
import t3.utils.swt.AsyncUtils;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Reschema tab: one line per field, "old.path -> new.path" moves a field and "old.path ->" drops
 * it; running copies the source collection reshaped into the target collection.
 */
public class ReschemaTab extends ActiveComponent {

    private final TabItemHost item;
    /**
     * A snapshot of the saved connections taken when the tab is built. Combo index i names
     * configs.get(i), and both select and toTask rely on that.
     */
    private final List<ConnectionConfig> configs = new ArrayList<>(ConnectionManager.getInstance().getConnectionList().getItems());
    private final Combo connection;
    private final Text database;
    private final Text source;
    private final Text target;
    private final Button dropTarget;
    private final Text fields;
    private final Label status;

    public static ReschemaTab create(Composite parent, TabItemHost item, String name) {
        ReschemaTab tab = new ReschemaTab(parent, item);
        item.setText(name);
        return tab;
    }

    /** A new reschema of the collection (each may be null). */
    public static ReschemaTab create(Composite parent, TabItemHost item, String name, Connection conn, String db, String coll) {
        ReschemaTab tab = create(parent, item, name);
        if (conn != null) {
            tab.select(conn.getConfig());
        }
        tab.database.setText(db == null ? "" : db);
        tab.source.setText(coll == null ? "" : coll);
        // The target defaults to the source name plus _reschema, so orders is copied to
        // orders_reschema, which run accepts because it differs from the source.
        tab.target.setText(coll == null ? "" : coll + "_reschema");
        return tab;
    }

    private ReschemaTab(Composite parent, TabItemHost item) {
        super(parent, SWT.NONE);
        this.item = item;
        setLayout(new GridLayout(2, false));
        new Label(this, SWT.NONE).setText("Connection:");
        connection = new Combo(this, SWT.READ_ONLY);
        configs.forEach(c -> connection.add(c.getName()));
        database = field("Database:");
        source = field("Source collection:");
        target = field("Target collection:");
        dropTarget = new Button(this, SWT.CHECK);
        dropTarget.setText("Drop the target collection first");
        dropTarget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(4, false));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        button(buttons, "Load Fields").addListener(SWT.Selection, e -> loadFields());
        button(buttons, "Run").addListener(SWT.Selection, e -> run());
        button(buttons, "Save as Task...").addListener(SWT.Selection, e -> saveTask());
        status = new Label(buttons, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fields = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    }

    private Text field(String label) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private void select(ConnectionConfig config) {
        // Compares ids rather than objects. The loop does not stop at a match, so the last
        // matching config is selected, and a config missing from the snapshot leaves the combo
        // unchanged.
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getId().equals(config.getId())) {
                connection.select(i);
            }
        }
    }

    /** Shows a saved reschema. */
    public void loadTask(ReschemaTask task) {
        ConnectionConfig config = ConnectionManager.getInstance().find(task.getConnectionId());
        if (config != null) {
            select(config);
        }
        database.setText(task.getDatabase());
        source.setText(task.getSource());
        target.setText(task.getTarget());
        dropTarget.setSelection(task.isDropTarget());
        StringBuilder lines = new StringBuilder();
        task.getFields().forEach((from, to) -> lines.append(from).append(" -> ").append(to).append('\n'));
        fields.setText(lines.toString());
    }

    private ReschemaTask toTask(String name) {
        // No task can be built without a chosen connection. loadFields and saveTask then do
        // nothing, and run shows an error.
        if (connection.getSelectionIndex() < 0) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        // Splits on any line break. A line counts only if its arrow comes after at least one
        // character, so blank lines and lines starting with -> are skipped. For example, a.b ->
        // c.d maps a.b to c.d, and x -> maps x to an empty string. A repeated source path keeps
        // its first position but takes the last target.
        for (String line : fields.getText().split("\\R")) {
            int arrow = line.indexOf("->");
            if (arrow > 0) {
                map.put(line.substring(0, arrow).trim(), line.substring(arrow + 2).trim());
            }
        }
        return new ReschemaTask(name, configs.get(connection.getSelectionIndex()).getId(), database.getText().trim(),
                source.getText().trim(), target.getText().trim(), map, dropTarget.getSelection());
    }

    private MongoDatabase openDatabase(ReschemaTask task) {
        // Runs on the background thread, where background catches the exception and shows it in
        // the status label.
        Connection conn = AppWindow.getInstance().getController().getConnection(task.getConnectionId(), true);
        if (conn == null) {
            throw new IllegalStateException("Cannot connect");
        }
        return conn.getDatabase(task.getDatabase());
    }

    /** Lists the field paths seen in the first 100 source documents, each kept where it is. */
    private void loadFields() {
        ReschemaTask task = toTask(null);
        if (task == null) {
            return;
        }
        background("Reading fields...", () -> {
            Set<String> paths = new TreeSet<>();
            // Only the first 100 documents are read, so a field that appears only in later
            // documents is not listed. The TreeSet sorts the paths and drops duplicates.
            openDatabase(task).getCollection(task.getSource()).find().limit(100).forEach(d -> collect(d, "", paths));
            StringBuilder lines = new StringBuilder();
            paths.forEach(p -> lines.append(p).append(" -> ").append(p).append('\n'));
            AsyncUtils.asyncExec(this, () -> {
                fields.setText(lines.toString());
                // Each path is written as mapped to itself, so running at once copies the fields
                // unchanged until the lines are edited.
                status.setText(paths.size() + " fields");
            });
        });
    }

    /**
     * Flattens nested documents into dot paths: {a: {b: 1}, c: 2} gives a.b and c. Any value that
     * is not a Document, arrays included, becomes a leaf path.
     */
    private static void collect(Document d, String prefix, Set<String> paths) {
        d.forEach((key, value) -> {
            if (value instanceof Document) {
                collect((Document) value, prefix + key + ".", paths);
            } else {
                paths.add(prefix + key);
            }
        });
    }

    private void run() {
        ReschemaTask task = toTask(null);
        // Writing a collection onto itself is refused before any background work starts.
        if (task == null || task.getSource().equals(task.getTarget())) {
            MessageDialog.openError(getShell(), "Reschema", "Choose a connection and a target other than the source.");
            return;
        }
        background("Running...", () -> {
            long count = task.run(openDatabase(task));
            AsyncUtils.asyncExec(this, () -> {
                status.setText(count + " documents written");
                // The connection tree is refreshed so that a newly created target collection shows
                // up.
                AppWindow.getInstance().getTreeView().refreshView(false);
            });
        });
    }

    private void background(String message, Runnable job) {
        status.setText(message);
        // The button row is laid out again so the label is sized for the new message.
        status.getParent().layout();
        AsyncUtils.runInBackground(this, () -> {
            try {
                job.run();
            } catch (Exception e) {
                // Failures are logged and their message is shown, so the progress text is not left
                // as the final status.
                Logger.warn(e, "Reschema failed");
                AsyncUtils.asyncExec(this, () -> status.setText("Failed: " + e.getMessage()));
            }
        });
    }

    private void saveTask() {
        if (toTask(null) != null) {
            // The first toTask(null) only checks that a connection is chosen; the task that is
            // saved is built again from the form with the name the user enters. On success the tab
            // takes the task's name, is bound to it, and the task list refreshes; on error a
            // dialog opens.
            TaskManager.getInstance().promptAndSaveTask(getShell(), (name, favorite) -> toTask(name), false, task -> {
                item.setText(task.getName());
                TabManager.getInstance().bindTab(this, task);
                AppWindow.getInstance().refreshTasks();
            }, e -> MessageDialog.openError(getShell(), "Save Task", e.getMessage()));
        }
    }
}

/*
 * A tab that compares two collections, each picked as a saved connection plus a
 * "database.collection" namespace. compare reads both sides on a background thread, matches
 * documents on _id and fills the table with the result. sync writes the listed differences to the
 * target, and a double-click opens one row in the Multiple Match dialog. diffs and compared are
 * shared state: table row i shows diffs entry i, and both sync and openMatches act on the compared
 * unit, not on what the fields show now. Both end by calling onSynced and comparing again.
 */
package t3.datacompare.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.docsview.menu.MultipleMatchDialog;
import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import app.eldanex.gui.TabManager;
import t3.app.diff.DiffOptions;
import t3.app.diff.MatchSet;
import t3.task.DcsTask;
import t3.task.TaskManager;
import t3.utils.collection.CollectionView;
import t3.utils.async.components.ActiveComponent;
import t3.utils.export.units.DcsUnit;
import t3.utils.swt.AsyncUtils;
import t3.utils.ui.tabs.TabItemHost;

/** Data Compare &amp; Sync: compares two collections document by document on _id and copies the differences to the target. */
public class DataCompareTab extends ActiveComponent {

    /** How a document differs between the two sides. */
    enum Status { ONLY_IN_SOURCE, ONLY_IN_TARGET, DIFFERENT }

    /** One difference: the document's _id, its status and the source document (null when only in the target). */
    record Diff(Object id, Status status, Document source) {}

    private final TabItemHost item;
    private final Runnable onSynced;
    /**
     * A snapshot taken when the tab is built; a combo index is a position in this list, so
     * connections added later are not offered.
     */
    private final List<ConnectionConfig> configs = new ArrayList<>(ConnectionManager.getInstance().getConnectionList().getItems());
    private final Combo sourceConn;
    private final Combo targetConn;
    private final Text sourceNs;
    private final Text targetNs;
    private final Button deleteExtra;
    private final Label summary;
    private final Table table;
    /**
     * Replaced only on the UI thread in show, together with the table rows, so the row index also
     * indexes this list.
     */
    private final List<Diff> diffs = new ArrayList<>();
    /** The unit whose comparison the table shows. */
    private DcsUnit compared;

    public static DataCompareTab create(Composite parent, TabItemHost item, String name, Runnable onSynced) {
        DataCompareTab tab = new DataCompareTab(parent, item, onSynced);
        // Doubles each & because SWT tab text treats a single & as a mnemonic marker; "A & B" then
        // shows literally.
        item.setText(name.replace("&", "&&"));
        return tab;
    }

    private DataCompareTab(Composite parent, TabItemHost item, Runnable onSynced) {
        super(parent, SWT.NONE);
        this.item = item;
        this.onSynced = onSynced;
        // Three columns per row: a label, a connection combo and a namespace field.
        setLayout(new GridLayout(3, false));
        sourceConn = side("Source:");
        sourceNs = new Text(this, SWT.BORDER);
        sourceNs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        targetConn = side("Target:");
        targetNs = new Text(this, SWT.BORDER);
        targetNs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(5, false));
        // Spans all three columns so the buttons sit on a row of their own.
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        Button compare = new Button(buttons, SWT.PUSH);
        compare.setText("Compare");
        compare.addListener(SWT.Selection, e -> compare());
        Button sync = new Button(buttons, SWT.PUSH);
        sync.setText("Sync to Target");
        sync.addListener(SWT.Selection, e -> sync());
        Button save = new Button(buttons, SWT.PUSH);
        save.setText("Save as Task...");
        save.addListener(SWT.Selection, e -> saveTask());
        deleteExtra = new Button(buttons, SWT.CHECK);
        deleteExtra.setText("Delete documents not in source");
        summary = new Label(buttons, SWT.NONE);
        summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        for (String title : new String[] {"_id", "Status"}) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(300);
        }
        // DefaultSelection fires on a double-click or Enter on a row.
        table.addListener(SWT.DefaultSelection, e -> openMatches());
    }

    private Combo side(String label) {
        new Label(this, SWT.NONE).setText(label);
        Combo combo = new Combo(this, SWT.READ_ONLY);
        // Names are added in list order, so each combo index matches its config in configs.
        configs.forEach(c -> combo.add(c.getName()));
        return combo;
    }

    /** Shows a saved comparison; a config that is no longer saved leaves its side unselected. */
    public void configure(ConnectionConfig source, ConnectionConfig target, DcsUnit unit) {
        // An index of -1 from indexOf leaves the combo without a selection.
        sourceConn.select(indexOf(source));
        targetConn.select(indexOf(target));
        // The unit's map holds the namespaces under the keys "source" and "target".
        Map m = unit.toMap();
        sourceNs.setText((String) m.get("source"));
        targetNs.setText((String) m.get("target"));
    }

    private int indexOf(ConnectionConfig config) {
        // Configs are matched by id, not by name; a null config skips the loop and gives -1.
        for (int i = 0; config != null && i < configs.size(); i++) {
            if (configs.get(i).getId().equals(config.getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The unit the tab shows now, or null while a side is not chosen. */
    public DcsUnit getUnit() {
        if (sourceConn.getSelectionIndex() < 0 || targetConn.getSelectionIndex() < 0) {
            return null;
        }
        // The namespaces are only trimmed here; connect checks their form later.
        return new DcsUnit(configs.get(sourceConn.getSelectionIndex()).getId(),
                configs.get(targetConn.getSelectionIndex()).getId(), sourceNs.getText().trim(), targetNs.getText().trim());
    }

    private void saveTask() {
        DcsUnit unit = getUnit();
        if (unit != null) {
            // The task is built from the unit captured now. On success the tab takes the task's
            // name and is bound to it; on failure the error message is shown.
            TaskManager.getInstance().promptAndSaveTask(getShell(), (name, favorite) -> new DcsTask(name, unit), false, task -> {
                item.setText(task.getName());
                TabManager.getInstance().bindTab(this, task);
                AppWindow.getInstance().refreshTasks();
            }, e -> MessageDialog.openError(getShell(), "Save Task", e.getMessage()));
        }
    }

    private Connection connect(UUID id, String ns) {
        Connection conn = AppWindow.getInstance().getController().getConnection(id, true);
        // Requires a dot after at least one character: "db.coll" passes, while "db" and ".coll"
        // are refused.
        if (conn == null || ns.indexOf('.') <= 0) {
            throw new IllegalArgumentException("Cannot open " + ns);
        }
        return conn;
    }

    private static CollectionView view(String ns) {
        int dot = ns.indexOf('.');
        // Splits at the first dot, so "db.a.b" gives database "db" and collection "a.b".
        return new CollectionView(ns.substring(0, dot), ns.substring(dot + 1));
    }

    private MongoCollection<Document> open(UUID id, String ns) {
        CollectionView view = view(ns);
        return connect(id, ns).getDatabase(view.getDatabase()).getCollection(view.getCollection());
    }

    /** Opens the chosen row's documents of both sides in the Multiple Match dialog, whose menus copy them across; compares again after. */
    private void openMatches() {
        // Uses the compared unit so that the row's _id is looked up in the namespaces where it was
        // found, even if the fields have changed since.
        DcsUnit unit = compared;
        int index = table.getSelectionIndex();
        if (unit == null || index < 0) {
            return;
        }
        Map m = unit.toMap();
        String source = (String) m.get("source");
        String target = (String) m.get("target");
        try {
            Connection left = connect(unit.getSourceConnectionId(), source);
            Connection right = connect(unit.getTargetConnectionId(), target);
            CollectionView sourceView = view(source);
            CollectionView targetView = view(target);
            // Each side is queried with the same _id filter; a side that lacks the document gives
            // an empty list.
            Bson filter = Filters.eq("_id", diffs.get(index).id());
            MultipleMatchDialog dialog = new MultipleMatchDialog(getShell());
            dialog.setLeftConnection(left);
            dialog.setRightConnection(right);
            dialog.setOptions(new DiffOptions(sourceView, targetView));
            dialog.setMatchSet(new MatchSet(source, target,
                    left.getDatabase(sourceView.getDatabase()).getCollection(sourceView.getCollection()).find(filter).into(new ArrayList<>()),
                    right.getDatabase(targetView.getDatabase()).getCollection(targetView.getCollection()).find(filter).into(new ArrayList<>())));
            // The dialog blocks until it closes; anything its menus copied is then picked up by
            // onSynced and a new comparison.
            dialog.open();
            onSynced.run();
            compare();
        } catch (Exception e) {
            Logger.warn(e, "Opening the matches failed");
            MessageDialog.openError(getShell(), "Compare", e.getMessage());
        }
    }

    private void compare() {
        DcsUnit unit = getUnit();
        if (unit == null) {
            return;
        }
        Map m = unit.toMap();
        summary.setText("Comparing...");
        // The collections are read off the UI thread; every widget change goes back through
        // asyncExec.
        AsyncUtils.runInBackground(this, () -> {
            try {
                List<Diff> found = findDiffs(open(unit.getSourceConnectionId(), (String) m.get("source")),
                        open(unit.getTargetConnectionId(), (String) m.get("target")));
                AsyncUtils.asyncExec(this, () -> {
                    // compared and diffs are set in the same UI step, so they always describe the
                    // same comparison.
                    compared = unit;
                    show(found);
                });
            } catch (Exception e) {
                Logger.warn(e, "Data compare failed");
                // A failed comparison keeps the previous rows and compared unit; only the summary
                // changes.
                AsyncUtils.asyncExec(this, () -> summary.setText("Failed: " + e.getMessage()));
            }
        });
    }

    /** Matches the documents of both sides on _id; equal documents are left out. */
    static List<Diff> findDiffs(MongoCollection<Document> source, MongoCollection<Document> target) {
        // The whole target collection is held in memory, keyed by its _id JSON; insertion order
        // keeps target-only rows in the target's read order.
        Map<String, Document> targets = new LinkedHashMap<>();
        target.find().forEach(d -> targets.put(key(d), d));
        List<Diff> found = new ArrayList<>();
        for (Document d : source.find()) {
            // Removing matches leaves only target-only documents in the map. Document equality
            // compares entry sets, so field order alone does not count as a difference.
            Document other = targets.remove(key(d));
            if (other == null) {
                found.add(new Diff(d.get("_id"), Status.ONLY_IN_SOURCE, d));
            } else if (!other.equals(d)) {
                found.add(new Diff(d.get("_id"), Status.DIFFERENT, d));
            }
        }
        // Example: source ids 1 and 2 and target ids 2 and 3, with the two documents of id 2
        // equal, give ONLY_IN_SOURCE 1 followed by ONLY_IN_TARGET 3.
        targets.values().forEach(d -> found.add(new Diff(d.get("_id"), Status.ONLY_IN_TARGET, null)));
        return found;
    }

    private static String key(Document d) {
        // Ids are matched by their JSON text, so ids whose JSON differs, such as an ObjectId and a
        // string, never match.
        return new Document("_id", d.get("_id")).toJson();
    }

    private void show(List<Diff> found) {
        diffs.clear();
        diffs.addAll(found);
        table.removeAll();
        for (Diff diff : diffs) {
            // The _id column shows the whole {"_id": ...} JSON used as the match key.
            new TableItem(table, SWT.NONE).setText(new String[] {key(new Document("_id", diff.id())), diff.status().name()});
        }
        summary.setText(diffs.isEmpty() ? "The collections are equal" : diffs.size() + " differences");
        // The parent is laid out again because the summary's length changes.
        summary.getParent().layout();
    }

    /** Writes the source version of each differing document to the target. */
    private void sync() {
        DcsUnit unit = compared;
        if (unit == null || diffs.isEmpty()
                || !MessageDialog.openConfirm(getShell(), "Sync to Target", "Write " + diffs.size() + " differences to the target?")) {
            return;
        }
        // A copy, because a comparison finishing on the UI thread can clear diffs while this loop
        // runs.
        List<Diff> todo = new ArrayList<>(diffs);
        // The checkbox is read here because widgets cannot be read from the background thread.
        boolean delete = deleteExtra.getSelection();
        String ns = (String) unit.toMap().get("target");
        AsyncUtils.runInBackground(this, () -> {
            try {
                MongoCollection<Document> target = open(unit.getTargetConnectionId(), ns);
                for (Diff diff : todo) {
                    if (diff.source() != null) {
                        // Upsert writes the source version whether or not the target holds the
                        // _id, which covers both ONLY_IN_SOURCE and DIFFERENT rows.
                        target.replaceOne(Filters.eq("_id", diff.id()), diff.source(), new ReplaceOptions().upsert(true));
                    } else if (delete) {
                        // Target-only documents are deleted only when the box is ticked; otherwise
                        // they are left as they are.
                        target.deleteOne(Filters.eq("_id", diff.id()));
                    }
                }
                AsyncUtils.asyncExec(this, () -> {
                    onSynced.run();
                    compare();
                });
            } catch (Exception e) {
                // A failure part-way keeps the writes already made; the table is not refreshed
                // until the next comparison.
                Logger.warn(e, "Data sync failed");
                AsyncUtils.asyncExec(this, () -> summary.setText("Sync failed: " + e.getMessage()));
            }
        });
    }
}

/*
 * Drives the whole main window against an in-memory MongoDB server. One shell, window, controller
 * and connection are built once in open(), and all tests share them, so most tests dispose the
 * tabs they open and reset any settings they change. Most tests act as a user would, firing SWT
 * events on menus, buttons, trees and tables. They then pump the display until a condition holds
 * or a deadline passes. Modal dialogs run their own event loops, so onDialog, whenShell and select
 * queue timer callbacks ahead of time; these find a dialog once it shows and answer it from inside
 * that loop. Results are checked in the widgets or directly on the server through the shared
 * connection.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import app.utils.connman.NullCallback;
import app.utils.gui.CsvFileChooser;
import app.utils.gui.PathChooserField;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import mongo.utils.InsertionMode;
import mongo.utils.CollectionTarget;
import t3.datacompare.gui.DataCompareTab;
import t3.eldanex.gui.aggregation.AggregationBuilder;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.mapping.MigrationFromSqlTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.mongodb.app.AppController;
import t3.f.task.TasksTabView;
import t3.f.task.TaskType2;
import t3.task.DcsTask;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.docsview.DocsViewMode;
import t3.utils.editor.view.HelpView;
import t3.utils.export.ExportOptions;
import t3.utils.export.OutputFormat;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.sourceui.ExportPageFactory;
import t3.utils.export.sourceui.ExportSourcePanel;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.export.unit.SqlExportUnit;
import t3.utils.export.units.DcsUnit;
import t3.utils.help.KeyBindings;
import t3.utils.help.KeyCombination;
import t3.utils.help.UiAction;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.persistence.PersistenceManager;
import t3.utils.settings.AppSettings;
import t3.utils.state.PersistedState;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.ui.tabs.TabItemHost;

class AppWindowTest {

    private static MongoServer server;
    private static Display display;
    private static Shell shell;
    private static AppWindow window;
    private static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        // The property points at a fresh temporary directory for this run, before any window
        // exists; close() clears it again.
        System.setProperty("3t.home", Files.createTempDirectory("appwindow").toString());
        server = new MongoServer(new MemoryBackend());
        // bind() without arguments picks a free local port; the config below connects to that
        // port.
        InetSocketAddress address = server.bind();
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setName("local");
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        config.setTimeouts(3000, 0, 3000, 0);
        conn = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
        // The config also goes into the connection manager's list. Later tests rely on it there:
        // the Connection Manager dialog selects it by the name "local", and a restored JSON import
        // combo shows that name.
        ConnectionManager.getInstance().getConnectionList().add(config, -1);
        display = Display.getDefault();
        shell = new Shell(display);
        window = AppWindow.obtain(shell);
        AppController controller = new AppController(window);
        controller.initializeConnections();
        // The tree gets a node for the connection that is already open, and refreshView shows it.
        // This is how tree-based tests find conn among the tree's top items.
        controller.getConnectionNodes().add(new ConnectionNode(conn));
        window.getTreeView().refreshView(false);
    }

    @AfterAll
    static void close() {
        // The client connection closes before the server shuts down, then the property set in
        // open() is removed.
        conn.close();
        shell.dispose();
        server.shutdownNow();
        System.clearProperty("3t.home");
    }

    /**
     * Waits up to ten seconds by default.
     */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        pump(done, 10000);
    }

    /**
     * Processes events until done returns true or millis elapse, sleeping 20 ms whenever no event
     * was waiting. On timeout it returns quietly, so callers that care assert the condition again.
     * pump(() -> false, n) is a plain wait of n ms that still dispatches events, timers and
     * asyncExec runnables.
     */
    private static void pump(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before every dispatch, so a condition that is already true
        // returns at once without processing any event.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when the queue is empty; sleeping then keeps the loop
            // from spinning while background work finishes.
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    @Test
    void collectionTabShowsTheDocumentsAndReopensAfterRestart() throws Exception {
        conn.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));

        // The tab loads its documents while events run, so the count is awaited instead of read at
        // once.
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        pump(() -> tab.getDocumentView().getDocuments().size() == 2);
        assertEquals(2, tab.getDocumentView().getDocuments().size());
        pump(() -> false, 1000);

        // After saveSettings, the assertion below finds a state stored under the key OpenTabs.
        window.saveSettings();
        // The tab item and its control are both disposed, so restoreTabs must build a new tab from
        // the saved state alone.
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
        // load returns null when nothing was saved under the key, which assertNotNull catches.
        PersistedState saved = PersistenceManager.getInstance().load("OpenTabs");
        assertNotNull(saved);
        // The saved value under "tabs" is passed straight back to the layout manager, as a restart
        // would do.
        window.getLayoutManager().restoreTabs(saved.get("tabs"), window);

        // The restored tab is a new object, found as the active item's control.
        BaseCollectionTab restored = (BaseCollectionTab) window.getLayoutManager().getActiveTabItem().getControl();
        assertEquals("orders", restored.getCollection());
        pump(() -> restored.getDocumentView().getDocuments().size() == 2);
        assertEquals(2, restored.getDocumentView().getDocuments().size());

        // The restored tab follows a rename of its collection in the tree.
        DatabaseNode db = new DatabaseNode(new ConnectionNode(conn), "shop");
        // The nodes are new objects, not the ones the tree holds, yet the restored tab still takes
        // the new name given as the last argument.
        window.updateTreeItem(conn, db, new CollectionNode(db.getCollectionsFolder(), db, "orders"), "orders2");
        assertEquals("orders2", restored.getCollection());
    }

    @Test
    void refreshDocumentShowsTheDocumentAsTheServerNowHoldsIt() throws Exception {
        conn.getDatabase("shop").getCollection("stock").insertOne(new Document("_id", 1).append("name", "a").append("qty", 3));
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "stock");
        pump(() -> tab.getDocumentView().getDocuments().size() == 1);
        // The extra second of events comes before the server-side update, so the tab has finished
        // its first load when the document changes behind it.
        pump(() -> false, 1000);
        // The change goes straight to the server, so the tab still shows name "a" and qty 3 until
        // a refresh.
        conn.getDatabase("shop").getCollection("stock").updateOne(new Document("_id", 1),
                new Document("$set", new Document("name", "b").append("qty", 4)));

        // The menu text keeps its mnemonic ampersand, so "&View" is matched exactly; get() throws
        // if the menu is missing.
        MenuItem view = List.of(shell.getMenuBar().getItems()).stream().filter(i -> i.getText().equals("&View")).findFirst().get();
        MenuItem refresh = List.of(view.getMenu().getItems()).stream()
                .filter(i -> i.getText().equals("Refres&h Document")).findFirst().get();
        // Firing Selection on the item runs its listener without opening the drop-down.
        refresh.notifyListeners(SWT.Selection, new Event());
        Document expected = new Document("_id", 1).append("name", "b").append("qty", 4);
        // Comparing with a one-element list fails if the old version stays or any extra document
        // appears.
        pump(() -> tab.getDocumentView().getDocuments().equals(List.of(expected)));
        assertEquals(List.of(expected), tab.getDocumentView().getDocuments());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void tableViewAndDocumentCountShowAtTheWindowsFirstSize() throws Exception {
        conn.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1).append("name", "a"),
                new Document("_id", 2).append("name", "b")));
        // The window is shown so its controls get real sizes, which the width and bounds checks
        // below depend on.
        window.show();
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "items");
        pump(() -> tab.getDocumentView().getDocuments().size() == 2);
        // The view switches from its default tree to the table mode after the documents are in.
        tab.getDocumentView().setViewMode(DocsViewMode.TABLE);

        // The first Table in the document view is taken as the result table.
        Table table = all(tab.getDocumentView(), Table.class).get(0);
        // A first cell with zero width means the table has not been laid out yet.
        pump(() -> table.getItem(0).getBounds(0).width > 0);
        assertTrue(table.getItem(0).getBounds(0).width > 0);
        // For two documents the label reads "Documents 1 to 2 of 2": first shown, last shown,
        // total. get() throws if no label has this exact text.
        Label count = all(tab, Label.class).stream().filter(l -> l.getText().equals("Documents 1 to 2 of 2")).findFirst().get();
        // The label must be at least as wide as its preferred width; otherwise its text would be
        // cut off.
        pump(() -> count.getSize().x >= count.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        Rectangle shown = count.getParent().getClientArea();
        assertTrue(count.getSize().x >= count.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        // The label's bottom-right pixel must lie inside its parent's client area. For bounds at
        // (10, 5) with size (120, 20), the point (129, 24) is checked.
        assertTrue(shown.contains(count.getBounds().x + count.getSize().x - 1, count.getBounds().y + count.getSize().y - 1));
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void stepIntoColumnShowsTheRowSelectedInTheTableView() throws Exception {
        conn.getDatabase("shop").getCollection("rows").insertOne(new Document("_id", 1).append("name", "a"));
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "rows");
        pump(() -> tab.getDocumentView().getDocuments().size() == 1);
        tab.getDocumentView().setViewMode(DocsViewMode.TABLE);
        Table table = all(tab.getDocumentView(), Table.class).get(0);
        // Table.setSelection fires no event, so the row is selected and a Selection event carrying
        // that item is then sent by hand.
        table.setSelection(0);
        // Event.item names the row in the way a real click reports it.
        Event click = new Event();
        click.item = table.getItem(0);
        table.notifyListeners(SWT.Selection, click);
        menuItem("&View", "&Step Into Column").notifyListeners(SWT.Selection, new Event());
        // The second Tree in the document view is the stepped-into column view. It must show one
        // item, for the single stored row.
        assertEquals(1, all(tab.getDocumentView(), Tree.class).get(1).getItemCount());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void editDocumentSavedUnchangedKeepsTheValuesTypes() throws Exception {
        conn.getDatabase("shop").getCollection("longs").insertOne(new Document("_id", 1).append("n", 7L));
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "longs");
        pump(() -> tab.getDocumentView().getDocuments().size() == 1);
        Tree tree = all(tab.getDocumentView(), Tree.class).get(0);
        tree.setSelection(tree.getItem(0));
        // The handler is registered before the menu fires because the editor dialog runs its own
        // event loop. The call below returns only after Save has been pressed inside that loop.
        onDialog(dialog -> all(dialog, Button.class).stream().filter(b -> b.getText().equals("Save")).findFirst().get()
                .notifyListeners(SWT.Selection, new Event()));
        menuItem("Docu&ment", "Edit Document").notifyListeners(SWT.Selection, new Event());
        // 7L was stored as a 64-bit long. Long.equals is true only for another Long, so an Integer
        // or Double 7 written back by the editor would fail here.
        assertEquals(7L, conn.getDatabase("shop").getCollection("longs").find().first().get("n"));
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void escapeInTheDocumentEditorClosesItAsCancelDoes() throws Exception {
        // No documents are inserted, so the tab opens on a collection that does not exist yet.
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "escaped");
        pump(() -> false, 1000);
        // The array lets the lambda report an exception out of the dialog's event loop, where the
        // test method cannot catch it directly.
        Exception[] thrown = new Exception[1];
        onDialog(dialog -> {
            StyledText text = all(dialog, StyledText.class).get(0);
            dialog.forceActive();
            text.forceFocus();
            try {
                // A nested pump runs inside the dialog's loop and waits up to five seconds for the
                // editor to hold the focus, so Escape starts from the editor, as a key press
                // would.
                pump(() -> display.getFocusControl() == text, 5000);
                // traverse with TRAVERSE_ESCAPE goes through SWT's traversal path, the same one
                // the Escape key takes.
                dialog.traverse(SWT.TRAVERSE_ESCAPE);
            } catch (RuntimeException | InterruptedException e) {
                thrown[0] = e;
            }
        });
        menuItem("Co&llection", "Insert &Document").notifyListeners(SWT.Selection, new Event());
        assertNull(thrown[0]);
        // Zero documents after Escape shows the dialog inserted nothing, which is what Cancel
        // would leave.
        assertEquals(0, conn.getDatabase("shop").getCollection("escaped").countDocuments());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void editsUnderAProjectionChangeWhatTheUserChangedAndKeepTheFieldsItHides() throws Exception {
        // The document holds fields the projection below keeps (name, salary, address.city) and
        // fields it hides (email, address.zip).
        Document stored = new Document("_id", 7).append("name", "a").append("email", "a@x").append("salary", 2000.5)
                .append("address", new Document("city", "c").append("zip", "z"));
        conn.getDatabase("shop").getCollection("staff").insertOne(stored);
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "staff");
        // The tab counts as idle only when it shows exactly one document and no label starts with
        // "Running query".
        BooleanSupplier idle = () -> tab.getDocumentView().getDocuments().size() == 1
                && all(tab, Label.class).stream().noneMatch(l -> l.getText().startsWith("Running query"));
        pump(idle);
        tab.setProjectionText("{\"name\": 1, \"salary\": 1, \"address.city\": 1}");
        tab.requestRefresh(true);
        // the edited projection runs first, then the refresh queued behind it
        pump(() -> idle.getAsBoolean() && !tab.getDocumentView().getDocuments().get(0).containsKey("email"));
        Tree tree = all(tab.getDocumentView(), Tree.class).get(0);
        tree.setSelection(tree.getItem(0));
        onDialog(dialog -> {
            HelpView editor = all(dialog, HelpView.class).get(0);
            // The quoted replacements change the value "a" to "b" and "c" to "d". They leave "a@x"
            // alone, because it does not match "\"a\"" exactly.
            editor.setText(editor.getText().replace("\"a\"", "\"b\"").replace("\"c\"", "\"d\""));
            all(dialog, Button.class).stream().filter(b -> b.getText().equals("Save")).findFirst().get().notifyListeners(SWT.Selection, new Event());
        });
        menuItem("Docu&ment", "Edit Document").notifyListeners(SWT.Selection, new Event());
        // The expected document keeps email, salary and address.zip, which the projection hid from
        // the editor. Only name and address.city change.
        stored.append("name", "b").get("address", Document.class).put("city", "d");
        assertEquals(stored, conn.getDatabase("shop").getCollection("staff").find().first());

        // The tab reloads after the save; the wait ends once the shown document has name "b".
        pump(() -> idle.getAsBoolean() && tab.getDocumentView().getDocuments().get(0).get("name").equals("b"));
        // Tree children are created when an item expands, so the Expand event is sent before the
        // salary child is looked up.
        Event expand = new Event();
        expand.item = tree.getItem(0);
        tree.notifyListeners(SWT.Expand, expand);
        // get() throws if the expanded document shows no salary field, which the projection keeps.
        tree.setSelection(Arrays.stream(tree.getItem(0).getItems()).filter(i -> i.getText().equals("salary")).findFirst().get());
        // The OK handler is queued before removeField, because removal asks for confirmation in a
        // dialog with its own event loop.
        onDialog(dialog -> all(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get()
                .notifyListeners(SWT.Selection, new Event()));
        tab.getDocumentView().removeField();
        // Only salary is removed; the hidden fields must survive the removal as well.
        stored.remove("salary");
        assertEquals(stored, conn.getDatabase("shop").getCollection("staff").find().first());

        // tree, JSON, then the JSON editor
        menuItem("&View", "S&witch Mode").notifyListeners(SWT.Selection, new Event());
        // Two switches lead from the tree view to the JSON editor.
        menuItem("&View", "S&witch Mode").notifyListeners(SWT.Selection, new Event());
        // The editable StyledText is taken as the JSON editor; read-only ones are skipped.
        StyledText json = all(tab.getDocumentView(), StyledText.class).stream().filter(StyledText::getEditable).findFirst().get();
        // The text still shows name "b" from the earlier edit; it becomes "c".
        json.setText(json.getText().replace("\"b\"", "\"c\""));
        menuItem("&View", "Sa&ve JSON Edits").notifyListeners(SWT.Selection, new Event());
        stored.put("name", "c");
        // The save must change only name and keep the hidden fields once more.
        assertEquals(stored, conn.getDatabase("shop").getCollection("staff").find().first());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void aCopiedDocumentPastesIntoAnotherCollectionWithItsValuesTypes() throws Exception {
        conn.getDatabase("shop").getCollection("copyfrom").insertOne(new Document("_id", 1).append("n", 7L));
        BaseCollectionTab from = window.openCollectionTab(conn, "shop", "copyfrom");
        pump(() -> from.getDocumentView().getDocuments().size() == 1);
        Tree tree = all(from.getDocumentView(), Tree.class).get(0);
        tree.setSelection(tree.getItem(0));
        // The copy reads the selection set just above.
        from.getDocumentView().copyDocuments();
        BaseCollectionTab to = window.openCollectionTab(conn, "shop", "copyto");
        pump(() -> false, 1000);
        // The paste goes into the other tab's collection, which is empty and does not exist before
        // this point.
        to.getDocumentView().pasteDocuments();
        // The check is on a Long again, so the pasted value must keep its 64-bit type.
        assertEquals(7L, conn.getDatabase("shop").getCollection("copyto").find().first().get("n"));
        // The pasted document must also appear in the tab's count label, "Documents 1 to 1 of 1".
        pump(() -> all(to, Label.class).stream().anyMatch(l -> l.getText().equals("Documents 1 to 1 of 1")));
        assertTrue(all(to, Label.class).stream().anyMatch(l -> l.getText().equals("Documents 1 to 1 of 1")));
        for (BaseCollectionTab tab : List.of(from, to)) {
            window.getLayoutManager().findTabItem(tab).dispose();
            tab.dispose();
        }
    }

    @Test
    void aTaskOpensOneTabThatClosesWhenTheTaskIsDeleted() {
        DcsTask task = new DcsTask("compare", new DcsUnit(UUID.randomUUID(), UUID.randomUUID(), "shop.a", "shop.b"));
        TabManager.getInstance().openDataCompareTab(task);
        Object first = window.getLayoutManager().getActiveTabItem().getControl();
        int tabs = window.getLayoutManager().getTabItems().size();

        // Opening the same task object a second time must reuse its tab: the tab count stays the
        // same and the first control stays active.
        TabManager.getInstance().openDataCompareTab(task);
        assertEquals(tabs, window.getLayoutManager().getTabItems().size());
        assertSame(first, window.getLayoutManager().getActiveTabItem().getControl());

        // After reloadTab, the old control has no tab item, so the task's tab has closed.
        TabManager.getInstance().reloadTab(task);
        assertNull(window.getLayoutManager().findTabItem(first));
        assertEquals(DataCompareTab.class, first.getClass());
    }

    @Test
    void aComparedRowOpensItsMatchesAndCopyToTargetSyncsTheDocument() throws Exception {
        // Source a holds _id 1 (v 1) and _id 2 (v 2), and target b holds _id 1 (v 10). The
        // comparison should give two rows: _id 1 differs and _id 2 is only in the source.
        conn.getDatabase("cmp").getCollection("a").insertMany(List.of(Document.parse("{_id: 1, v: 1}"), Document.parse("{_id: 2, v: 2}")));
        conn.getDatabase("cmp").getCollection("b").insertOne(Document.parse("{_id: 1, v: 10}"));
        // Both sides of the unit use conn's id, so the compare reads both collections through the
        // same connection.
        TabManager.getInstance().openDataCompareTab(new DcsTask("cmp", new DcsUnit(conn.getId(), conn.getId(), "cmp.a", "cmp.b")));
        Control tab = window.getLayoutManager().getActiveTabItem().getControl();
        all(tab, Button.class).stream().filter(b -> b.getText().equals("Compare")).findFirst().get().notifyListeners(SWT.Selection, new Event());
        Table table = all(tab, Table.class).get(0);
        pump(() -> table.getItemCount() == 2);
        // Column 1 of the first row holds the status of _id 1.
        assertEquals("DIFFERENT", table.getItem(0).getText(1));

        // The handler runs in the match dialog that the double-click below opens. There it selects
        // the first row of the left tree and copies it to the target.
        onDialog(dialog -> {
            Tree left = all(dialog, Tree.class).get(0);
            left.setSelection(left.getItem(0));
            // Show is fired before the items are read, so any items built or enabled at pop-up
            // time are current.
            left.getMenu().notifyListeners(SWT.Show, new Event());
            Arrays.stream(left.getMenu().getItems()).filter(i -> i.getText().equals("Copy Document &to Target")).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            dialog.close();
        });
        // SWT's setSelection fires no event; DefaultSelection is then sent as a double-click would
        // send it.
        table.setSelection(0);
        table.notifyListeners(SWT.DefaultSelection, new Event());

        // b's _id 1 now equals the source document, v 1.
        assertEquals(Document.parse("{_id: 1, v: 1}"), conn.getDatabase("cmp").getCollection("b").find(new Document("_id", 1)).first());
        // Once _id 1 matches, the table drops to one row, _id 2, which is still only in the
        // source.
        pump(() -> table.getItemCount() == 1);
        assertEquals("ONLY_IN_SOURCE", table.getItem(0).getText(1));
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void syncWritesToTheComparedTargetEvenWhenTheTargetFieldWasEditedAfterwards() throws Exception {
        conn.getDatabase("cmp2").getCollection("a").insertOne(Document.parse("{_id: 1, v: 1}"));
        conn.getDatabase("cmp2").getCollection("b").insertOne(Document.parse("{_id: 1, v: 10}"));
        TabManager.getInstance().openDataCompareTab(new DcsTask("cmp2", new DcsUnit(conn.getId(), conn.getId(), "cmp2.a", "cmp2.b")));
        Control tab = window.getLayoutManager().getActiveTabItem().getControl();
        all(tab, Button.class).stream().filter(b -> b.getText().equals("Compare")).findFirst().get().notifyListeners(SWT.Selection, new Event());
        Table table = all(tab, Table.class).get(0);
        pump(() -> table.getItemCount() == 1);

        // The second Text of the tab is changed to cmp2.c after the comparison has run. The sync
        // below must still write to b, and c must stay empty.
        all(tab, org.eclipse.swt.widgets.Text.class).get(1).setText("cmp2.c");
        // The answer looks among the children of the dialog's last child composite. It presses OK
        // if there is one, otherwise it closes the dialog.
        onDialog(dialog -> Arrays.stream(((Composite) dialog.getChildren()[dialog.getChildren().length - 1]).getChildren())
                .filter(c -> c instanceof Button && ((Button) c).getText().equals("OK")).findFirst()
                .ifPresentOrElse(b -> b.notifyListeners(SWT.Selection, new Event()), dialog::close));
        // The sync button is looked up by its exact text; get() throws if it is missing.
        all(tab, Button.class).stream().filter(b -> b.getText().equals("Sync to Target")).findFirst().get().notifyListeners(SWT.Selection, new Event());
        // Waits up to five seconds for b's _id 1 to hold v 1 again. The assertions below then
        // check that c stayed empty.
        pump(() -> conn.getDatabase("cmp2").getCollection("b").find(new Document("_id", 1)).first().get("v").equals(1), 5000);

        // countDocuments on a collection that never existed returns 0.
        assertEquals(0, conn.getDatabase("cmp2").getCollection("c").countDocuments());
        assertEquals(Document.parse("{_id: 1, v: 1}"), conn.getDatabase("cmp2").getCollection("b").find(new Document("_id", 1)).first());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void changeSourceOpensOnTheUnitsCollection() {
        // A JSON export unit on shop.orders with no-op callbacks is enough for the panel to show
        // its source.
        ExportSourcePanel panel = new ExportSourcePanel(shell, new JsonExportUnit(new CollectionSource(conn.getId(), "shop", "orders"),
                new ExportTargetSpec("orders.json"), OutputFormat.JSON_MONGOEXPORT, false, false), (a, b) -> { }, null, null);
        List<String> shown = new ArrayList<>();
        onDialog(dialog -> {
            all(dialog, Text.class).forEach(t -> shown.add(t.getText()));
            dialog.close();
        });
        // "Change source" is a Label, so it is driven by MouseDown rather than Selection.
        all(panel, Label.class).stream().filter(l -> "Change source".equals(l.getText())).findFirst().get().notifyListeners(SWT.MouseDown, new Event());
        // The dialog's Text fields are collected before it closes. One of them must show the
        // unit's collection, orders; the list is printed on failure.
        assertTrue(shown.contains("orders"), shown.toString());
        panel.dispose();
    }

    @Test
    void aMongodumpArchiveChosenInTheArchiveImportIsRestoredWithTheArchiveArguments(@TempDir Path dir) throws Exception {
        Path args = dir.resolve("args");
        Path exe = dir.resolve("mongorestore");
        // The script named mongorestore answers --help with a line naming --archive and --gzip.
        // Called in any other way, it writes all its arguments to the args file, which the test
        // reads below.
        Files.writeString(exe, "#!/bin/sh\n[ \"$1\" = --help ] && { echo '  --archive --gzip'; exit 0; }\necho \"$@\" > " + args + "\n");
        // The script must be executable to be run; its first line makes it a POSIX shell script.
        exe.toFile().setExecutable(true);
        // The tools path is set to the directory that holds the script.
        AppSettings.getInstance().setMongoToolsPath(dir.toString());
        // A four-byte file named shop.agz is written as the archive to restore.
        Path archive = Files.write(dir.resolve("shop.agz"), new byte[] {0x1f, (byte) 0x8b, 8, 0});
        // Opened on the connection, and without one, when the first open connection is chosen
        for (CollectionTarget start : Arrays.asList(new CollectionTarget(conn, null, null), null)) {
            // The args file from the previous round is deleted, so the wait below sees only this
            // round's run.
            Files.deleteIfExists(args);
            TabManager.getInstance().openNewTab(TaskType2.BSON_ARCHIVE_IMPORT, start);
            Control tab = window.getLayoutManager().getActiveTabItem().getControl();
            PathChooserField path = all(tab, PathChooserField.class).get(0);
            path.setValue(archive.toString());
            all(path, ToolBar.class).get(0).getItem(1).notifyListeners(SWT.Selection, new Event());

            // Registered before Run is fired, so a dialog that Run opens is answered with its
            // default button.
            onDialog(dialog -> dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event()));
            all(tab, ToolBar.class).stream().flatMap(t -> Arrays.stream(t.getItems())).filter(i -> "Run".equals(i.getText())).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());

            // The args file appears only once the script has run, so its existence marks the
            // restore call.
            pump(() -> Files.exists(args));
            String passed = Files.readString(args);
            // Both "--archive=<path>" and "--gzip" must be among the arguments; the full argument
            // line is printed on failure.
            assertTrue(passed.contains("--archive=" + archive) && passed.contains("--gzip"), passed);
            window.getLayoutManager().findTabItem(tab).dispose();
            tab.dispose();
        }
    }

    /** The controls of the type inside the control, depth first. */
    private static <T> List<T> all(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The control itself counts when it matches, so all(table, Table.class) returns the table.
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        // Children are visited in getChildren order, depth first, so indexes such as get(0) and
        // get(1) depend on the layout order. Dialog shells are not among a composite's children,
        // which is why callers pass the dialog itself.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            found.addAll(all(child, type));
        }
        return found;
    }

    /** Runs the action on the next dialog of the main shell once it shows, inside the dialog's event loop. */
    private static void onDialog(java.util.function.Consumer<Shell> action) {
        // The one-element array lets the runnable reschedule itself, since a lambda cannot refer
        // to its own variable while being defined.
        Runnable[] check = new Runnable[1];
        // Takes the first visible child shell of the main shell. If none shows yet, it checks
        // again in 100 ms with no deadline, so it keeps polling until a dialog appears.
        check[0] = () -> Arrays.stream(shell.getShells()).filter(Shell::isVisible).findFirst()
                .ifPresentOrElse(action, () -> display.timerExec(100, check[0]));
        // The first check runs 100 ms later, from whichever event loop is turning then, usually
        // the modal loop of the dialog that the caller opens next.
        display.timerExec(100, check[0]);
    }

    @Test
    void aNewSqlMigrationRunsIntoTheTargetConnectionItShows() {
        // The tab is built by hand in the active container: first an item, then the tab, then the
        // tab set as the item's control.
        TraversableControl folder = window.getLayoutManager().getActiveContainer();
        TabItemHost item = window.getLayoutManager().createTabItem(folder, false);
        MigrationFromSqlTab tab = MigrationFromSqlTab.create(folder, item, UUID.randomUUID(), "shop");
        item.setControl(tab);

        // The captured state holds a "job" map. The new migration's targetConnectionId must be
        // conn's id as a string.
        Map<?, ?> job = tab.captureState().get("job");
        assertEquals(conn.getId().toString(), job.get("targetConnectionId"));
        item.dispose();
        tab.dispose();
    }

    @Test
    void sqlScriptOpenedFromAFileIsSavedBackToIt() throws Exception {
        SqlTab tab = window.openSqlTab(window.getLayoutManager().getActiveContainer(), conn, "shop", "orders");
        Path file = Files.createTempFile("script", ".sql");
        Files.writeString(file, "select * from orders;");
        // The tab takes both the file path and the text, so it knows where the script came from.
        tab.setScript(file.toString(), Files.readString(file));
        // The file is emptied, so the check below passes only if the script is written back to it.
        Files.writeString(file, "");

        // This is the call the test expects to write the tab's script back to its file.
        window.openSelectedDocument(tab);
        assertEquals("select * from orders;", Files.readString(file).trim());
        pump(() -> false, 300);
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void altOneConnectsTheQuickConnectConnection() throws Exception {
        ConnectionConfig quick = ConnectionConfig.createBlank();
        quick.setName("quick");
        quick.setStandaloneAddress(new ConnectionEntry("127.0.0.1", server.getLocalAddress().getPort()));
        quick.setTimeouts(3000, 0, 3000, 0);
        ConnectionManager.getInstance().getConnectionList().add(quick, -1);
        // The quick-connect action is bound to the config "quick", whose port is the same
        // in-memory server.
        ConnectionManager.getInstance().setConnectionType(UiAction.QUICK_CONNECT_1, quick);
        shell.open();
        shell.forceActive();
        pump(() -> display.getActiveShell() == shell, 3000);
        // Alt+1 is sent to the shell as a KeyDown event after the shell has been activated.
        Event key = new Event();
        key.keyCode = '1';
        key.stateMask = SWT.ALT;
        key.time = 2;
        shell.notifyListeners(SWT.KeyDown, key);

        // Open connections are matched by their config's id, so the already open "local"
        // connection cannot satisfy the check.
        BooleanSupplier open = () -> window.getTreeView().getOpenConnections().stream()
                .anyMatch(c -> ((Connection) c).getConfig().getId().equals(quick.getId()));
        pump(open);
        assertTrue(open.getAsBoolean());
    }

    @Test
    void theConnectionManagerConnectsIntoTheTreeWithTheTasksTabOpen() throws Exception {
        ConnectionConfig managed = ConnectionConfig.createBlank();
        managed.setName("managed");
        managed.setStandaloneAddress(new ConnectionEntry("127.0.0.1", server.getLocalAddress().getPort()));
        managed.setTimeouts(3000, 0, 3000, 0);
        ConnectionManager.getInstance().getConnectionList().add(managed, -1);
        // The Tasks tab is open when the dialog connects.
        window.openTasksTab();
        // In the Connection Manager, the handler selects "managed" in the first tree and presses
        // Connect.
        onDialog(dialog -> {
            Tree tree = all(dialog, Tree.class).get(0);
            tree.setSelection(Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("managed")).findFirst().get());
            all(dialog, Button.class).stream().filter(b -> b.getText().equals("Connect")).findFirst().get().notifyListeners(SWT.Selection, new Event());
        });
        // The dialog handled above is expected to appear from these two calls.
        InsertionMode.initializeApp();
        window.getApp().showPanel(true);

        BooleanSupplier open = () -> window.getTreeView().getOpenConnections().stream()
                .anyMatch(c -> ((Connection) c).getConfig().getId().equals(managed.getId()));
        pump(open);
        assertTrue(open.getAsBoolean());
    }

    @Test
    void anOpenConnectionEditedAndSavedAsNewGetsAnIdOfItsOwn() {
        // Each handler registers the next before it triggers the dialog it leads to: Connection
        // Manager, then Edit Connection, then the in-use confirmation. Each dialog is thus
        // answered inside its own event loop.
        whenShell("Connection Manager", manager -> {
            Tree tree = all(manager, Tree.class).get(0);
            tree.setSelection(Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("local")).findFirst().get());
            // The first Text of the editor is given the new name, "local copy".
            whenShell("Edit Connection", editor -> {
                all(editor, Text.class).get(0).setText("local copy");
                // Choosing "Save as new connection" at the in-use warning should keep the open
                // connection's config and add a new one.
                whenShell("Connection currently in use", confirm -> all(confirm, Button.class).stream()
                        .filter(b -> b.getText().equals("Save as new connection")).findFirst().get().notifyListeners(SWT.Selection, new Event()));
                editor.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            });
            all(manager, Button.class).stream().filter(b -> b.getText().equals("Edit")).findFirst().get().notifyListeners(SWT.Selection, new Event());
            // The close is queued, so the manager closes from its own loop after the Edit click,
            // and the editor it opened, have returned.
            display.asyncExec(manager::close);
        });
        InsertionMode.initializeApp();
        // showDialog returns once the manager closes, and only then is the list read.
        ConnectionManager.getInstance().showDialog(shell);

        ConnectionConfig copy = ConnectionManager.getInstance().getAllConnections().stream()
                .filter(c -> c.getName().equals("local copy")).findFirst().get();
        // The copy's id must differ from conn's id, so the two connections stay apart.
        assertFalse(copy.getId().equals(conn.getId()));
    }

    /** Runs the action once a visible shell with the title shows, inside that shell's event loop. */
    private static void whenShell(String title, java.util.function.Consumer<Shell> action) {
        // Like onDialog, but it searches all shells of the display by title, so it also finds
        // shells that are not direct children of the main shell.
        Runnable[] check = new Runnable[1];
        // The title must match exactly. There is no deadline, so it keeps polling every 100 ms
        // until such a shell is visible.
        check[0] = () -> Arrays.stream(display.getShells()).filter(s -> s.isVisible() && title.equals(s.getText())).findFirst()
                .ifPresentOrElse(action, () -> display.timerExec(100, check[0]));
        display.timerExec(100, check[0]);
    }

    @Test
    void aConnectionSavedExpandedComesBackExpanded() throws Exception {
        ConnectionConfig saved = ConnectionConfig.createBlank();
        saved.setName("reopened");
        saved.setStandaloneAddress(new ConnectionEntry("127.0.0.1", server.getLocalAddress().getPort()));
        saved.setTimeouts(3000, 0, 3000, 0);
        ConnectionManager.getInstance().getConnectionList().add(saved, -1);
        conn.getDatabase("reopen").getCollection("items").insertOne(new Document("_id", 1));

        // The saved state lists one connection by id, marked expanded. The config is not connected
        // beforehand, so the restore must open it.
        window.getTreeView().restoreState(new TreeState(Map.of("connectionNodes",
                List.of(Map.of("connectionId", saved.getId().toString(), "expanded", true)))));

        // A top-level tree item named "reopened" must exist and be expanded.
        BooleanSupplier expanded = () -> Arrays.stream(window.getTreeView().getTree().getItems())
                .anyMatch(i -> i.getText().equals("reopened") && i.getExpanded());
        pump(expanded);
        assertTrue(expanded.getAsBoolean());
    }

    @Test
    void pastedCollectionArrivesWithItsDocumentsInTheTargetDatabase() throws Exception {
        // A collection with no documents exists only once created, so it is created explicitly to
        // be pasted along.
        conn.getDatabase("src").createCollection("empty");
        conn.getDatabase("src").getCollection("items").insertMany(List.of(new Document("_id", 1), new Document("_id", 2),
                new Document("_id", 3)));
        // MongoDB creates a database only when it holds data, so dst gets a collection in order to
        // exist.
        conn.getDatabase("dst").getCollection("other").insertOne(new Document("_id", 1));
        // Database and collection names are loaded, and the folders filled, so
        // source.getCollections() holds both empty and items.
        MongoConnector.getInstance().refreshDatabaseNames(conn, false);
        ConnectionNode node = new ConnectionNode(conn);
        DatabaseNode source = node.findDatabase("src");
        conn.loadCollectionNames("src", false, true);
        source.loadFolders(folder -> { });

        // Both collections of src are pasted into dst.
        window.pasteCollections(source.getCollections(), null, node.findDatabase("dst"));

        // Three documents in dst.items show the documents were copied along, and the check below
        // shows the empty collection came too.
        pump(() -> conn.getDatabase("dst").getCollection("items").countDocuments() == 3);
        assertEquals(3, conn.getDatabase("dst").getCollection("items").countDocuments());
        assertTrue(conn.getDatabase("dst").listCollectionNames().into(new ArrayList<>()).contains("empty"));
    }

    @Test
    void databaseAndCollectionsAreCreatedRenamedDuplicatedClearedAndDroppedFromTheTree() throws Exception {
        conn.getDatabase("ops").getCollection("a").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
        MongoConnector.getInstance().refreshDatabaseNames(conn, false);
        window.getTreeView().refreshView(false);
        // The tree's own node for conn is used, so the window's actions see the same objects that
        // the tree shows.
        ConnectionNode node = (ConnectionNode) Arrays.stream(window.getTreeView().getViewer().getTree().getItems()).map(TreeItem::getData)
                .filter(n -> n instanceof ConnectionNode && ((ConnectionNode) n).getConnection() == conn).findFirst().get();
        // The answer is queued before addDatabase opens its input dialog: "newdb" goes into its
        // text field, then its default button is pressed.
        select(node, "newdb");
        window.addDatabase();
        // Checked at once without pumping, so the new database must be on the node when
        // addDatabase returns.
        assertNotNull(node.findDatabase("newdb"));
        DatabaseNode db = node.findDatabase("ops");
        // Collection b is created in ops. The server is checked first, then the tree's node.
        select(db, "b");
        window.createCollection();
        pump(() -> collections("ops").contains("b"));
        // The tree's list of collections catches up with the server only after events run, so it
        // gets its own wait.
        pump(() -> db.getCollections().stream().anyMatch(c -> c.getName().equals("b")));
        assertTrue(db.getCollections().stream().anyMatch(c -> c.getName().equals("b")), "the tree shows the new collection");
        // collection() reloads names until the node exists. The rename from a to a2 is then
        // answered through the input dialog.
        select(collection(db, "a"), "a2");
        window.renameCollection();
        pump(() -> collections("ops").contains("a2"));
        select(collection(db, "a2"), "a3");
        // a2 is duplicated as a3, so a3 must reach the two documents that were stored in a.
        window.duplicateCollection();
        pump(() -> conn.getDatabase("ops").getCollection("a3").countDocuments() == 2);
        // The empty answer goes to a confirmation with no text field, where only the default
        // button is pressed.
        select(collection(db, "a3"), "");
        window.clearCollections();
        pump(() -> conn.getDatabase("ops").getCollection("a3").countDocuments() == 0);
        select(collection(db, "a3"), "");
        window.dropCollections();
        pump(() -> !collections("ops").contains("a3"));
        // After these steps only a2 and b are left: a was renamed and a3 was dropped. Sorting
        // makes the order independent of the server.
        assertEquals(List.of("a2", "b"), collections("ops").stream().sorted().toList());
        // The database itself is selected and dropped, and then checked on the server's list of
        // database names.
        select(db, "");
        window.dropDatabases();
        pump(() -> !conn.getMongoClient().listDatabaseNames().into(new ArrayList<>()).contains("ops"));
        assertFalse(conn.getMongoClient().listDatabaseNames().into(new ArrayList<>()).contains("ops"));
    }

    private static List<String> collections(String database) {
        // Reads the names from the server, not from the tree.
        return conn.getDatabase(database).listCollectionNames().into(new ArrayList<>());
    }

    private static CollectionNode collection(DatabaseNode db, String name) throws InterruptedException {
        // Each try reloads the collection names, refills the folders and refreshes the viewer
        // before it searches. A collection created or renamed a moment ago can therefore appear.
        java.util.function.Supplier<java.util.Optional<CollectionNode>> find = () -> {
            conn.loadCollectionNames(db.getName(), true, true);
            db.loadFolders(folder -> { });
            window.getTreeView().getViewer().refresh();
            return db.getCollections().stream().filter(c -> c.getName().equals(name)).findFirst();
        };
        // Up to ten seconds of tries; the final get() throws NoSuchElementException if the
        // collection never appeared.
        pump(() -> find.get().isPresent());
        // The search runs once more, to return the node that the wait found.
        return find.get().get();
    }

    /** Selects the node in the tree, and answers the next dialogs, one answer each: the text for an input dialog, then its default button. */
    private static void select(Object node, String... answers) {
        // The true argument asks the viewer to reveal the node as well as select it.
        window.getTreeView().getViewer().setSelection(new StructuredSelection(node), true);
        Runnable[] check = new Runnable[1];
        // The answers stop being given after ten seconds, even if fewer dialogs appeared than
        // answers were queued.
        long end = System.currentTimeMillis() + 10000;
        // A one-element array, so the lambda can count up the answers it has given.
        int[] answered = {0};
        check[0] = () -> {
            // Only the main shell's child shells are searched. A visible one with a default button
            // counts as a dialog to answer.
            for (Shell dialog : shell.getShells()) {
                // A shell without a default button is skipped, so it is never answered here.
                if (dialog.isVisible() && dialog.getDefaultButton() != null) {
                    // The list grows as it is walked: each Composite appends its children, so
                    // Texts at any depth are reached.
                    List<Control> controls = new ArrayList<>(List.of(dialog.getChildren()));
                    for (int i = 0; i < controls.size(); i++) {
                        if (controls.get(i) instanceof Text) {
                            ((Text) controls.get(i)).setText(answers[answered[0]]);
                        } else if (controls.get(i) instanceof Composite) {
                            // Each Text found gets the current answer. A dialog with no Text still
                            // uses up one answer, as the empty answers for confirmations do.
                            controls.addAll(List.of(((Composite) controls.get(i)).getChildren()));
                        }
                    }
                    dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    // select(db, "b") answers one dialog and stops. With four answers, four
                    // dialogs are answered in turn, one on each tick.
                    if (++answered[0] == answers.length) {
                        return;
                    }
                    // One dialog per tick, so the next answer waits for the next dialog to show.
                    break;
                }
            }
            // When a tick finds no dialog, the check is scheduled again until the deadline.
            if (System.currentTimeMillis() < end) {
                display.timerExec(100, check[0]);
            }
        };
        display.timerExec(100, check[0]);
    }

    @Test
    void aDatabaseThatAnotherViewHasReadShowsItsCollectionsOnceExpanded() throws Exception {
        conn.getDatabase("read").getCollection("items").insertOne(new Document("_id", 1));
        MongoConnector.getInstance().refreshDatabaseNames(conn, false);
        // as a restored SQL tab's completion reads it on the tree's connection before the tree expands it
        conn.loadCollectionNames("read", true, false);
        // A new ConnectionNode is used rather than the tree's own, while the names come from the
        // same connection.
        DatabaseNode db = new ConnectionNode(conn).findDatabase("read");
        ITreeContentProvider content = (ITreeContentProvider) window.getTreeView().getViewer().getContentProvider();
        // Children are asked for the database first, and then the content provider must report
        // collections under the collections folder.
        content.getChildren(db);
        assertTrue(content.hasChildren(db.getCollectionsFolder()));
    }

    @Test
    void treeShowsTheFoldersThatThePreferencesAskFor() throws Exception {
        conn.getDatabase("prefs").getCollection("items").insertOne(new Document("_id", 1));
        MongoConnector.getInstance().refreshDatabaseNames(conn, false);
        DatabaseNode db = new ConnectionNode(conn).findDatabase("prefs");
        ITreeContentProvider content = (ITreeContentProvider) window.getTreeView().getViewer().getContentProvider();
        AppSettings settings = AppSettings.getInstance();
        // Functions and users are hidden and saved. The tree follows only once events run, so the
        // users folder is awaited.
        settings.setShowFunctions(false);
        settings.setShowUsers(false);
        settings.save();
        // getChildren is called again on each try, so the wait sees the settings once they apply.
        pump(() -> !List.of(content.getChildren(db)).contains(db.getUsersFolder()));
        List<Object> folders = List.of(content.getChildren(db));
        assertFalse(folders.contains(db.getFunctionsFolder()));
        assertFalse(folders.contains(db.getUsersFolder()));
        // Roles is not among the hidden folders and must stay.
        assertTrue(folders.contains(db.getRolesFolder()));

        // Both settings are put back, which also leaves the shared settings as the other tests
        // expect.
        settings.setShowFunctions(true);
        settings.setShowUsers(true);
        settings.save();
        pump(() -> List.of(content.getChildren(db)).contains(db.getUsersFolder()));
        assertTrue(List.of(content.getChildren(db)).contains(db.getFunctionsFolder()));
    }

    @Test
    void aMenuItemsFurtherShortcutRunsIt() throws Exception {
        KeyBindings keys = AppSettings.getInstance().getKeyBindings();
        // An extra binding, MOD1+MOD3+Y, is added next to the item's existing shortcut. In SWT,
        // MOD1 is Ctrl (Command on macOS) and MOD3 is Alt.
        keys.addBinding(UiAction.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, KeyCombination.of(SWT.MOD1 | SWT.MOD3, 'Y'));
        shell.open();
        shell.forceActive();
        pump(() -> display.getActiveShell() == shell, 3000);
        boolean visible = window.isToolBarVisible();
        Event key = new Event();
        // SWT reports letter keys with their lowercase code, so 'y' matches the binding's 'Y'.
        key.keyCode = 'y';
        key.stateMask = SWT.MOD1 | SWT.MOD3;
        key.time = 1;
        shell.notifyListeners(SWT.KeyDown, key);
        // The toolbar's visibility must flip once, whichever state it started in.
        assertEquals(!visible, window.isToolBarVisible());
        // The toolbar and the binding are put back, so later tests start from the same state.
        window.toggleToolBar();
        keys.resetBindings(UiAction.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR);
    }

    @Test
    void disconnectClosesThatConnectionsAggregationAndMapReduceTabs() throws Exception {
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", server.getLocalAddress().getPort()));
        config.setTimeouts(3000, 0, 3000, 0);
        // A second connection to the same server, so its tabs can be closed without touching
        // conn's tabs.
        Connection other = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
        AggregationBuilder kept = window.openAggregationEditor(null, conn, "shop", "orders");
        // Two aggregation editors and one map-reduce tab on the second connection, all expected to
        // close when it disconnects.
        List<Control> closing = List.of(window.openAggregationEditor(null, other, "shop", "orders"),
                window.openAggregationEditor(null, other, "shop", "orders"),
                window.openMapReduce(null, other, "shop", "orders", null, null, null));

        // After the disconnect, none of these three has a tab item, while the editor on conn keeps
        // its tab.
        window.getApp().disconnect(other);
        closing.forEach(tab -> assertNull(window.getLayoutManager().findTabItem(tab)));
        assertNotNull(window.getLayoutManager().findTabItem(kept));
        window.getLayoutManager().findTabItem(kept).dispose();
    }

    @Test
    void quickstartNewConnectionOpensTheEditorOverTheConnectionManager() {
        List<String> parents = new ArrayList<>();
        Runnable[] answer = new Runnable[1];
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds for a "New Connection" shell. It records its parent shell's
        // title, then closes the editor and its parent.
        answer[0] = () -> {
            Shell editor = Arrays.stream(display.getShells()).filter(s -> "New Connection".equals(s.getText())).findFirst().orElse(null);
            if (editor != null) {
                // The editor's parent must be a Shell; the cast throws otherwise.
                Shell manager = (Shell) editor.getParent();
                parents.add(manager.getText());
                editor.close();
                manager.close();
            } else if (System.currentTimeMillis() < end) {
                display.timerExec(100, answer[0]);
            }
        };
        // Queued before newConnection, because that call returns only after the dialogs it opens
        // have closed.
        display.timerExec(100, answer[0]);
        InsertionMode.initializeApp();
        window.getApp().newConnection();
        // Exactly one entry shows that the editor opened once, with the Connection Manager as its
        // parent.
        assertEquals(List.of("Connection Manager"), parents);
    }

    @Test
    void dataMaskingOpensAgainOnItsOverview() {
        TraversableControl folder = window.getLayoutManager().getActiveContainer();
        // The first tab of this loop expects the tutorial, so it relies on tutorialShown being
        // false when the test starts. The second expects the overview.
        for (int i = 0; i < 2; i++) {
            TabItemHost item = window.getLayoutManager().createTabItem(folder, false);
            DataMaskingTab tab = DataMaskingTab.createWithConnection(folder, item, conn, new ArrayList<>());
            item.setControl(tab);
            CTabFolder units = (CTabFolder) Arrays.stream(tab.getChildren()).filter(CTabFolder.class::isInstance).findFirst().get();
            // The selected inner tab of the masking tab's CTabFolder names the unit that shows
            // first.
            assertEquals(i == 0 ? "Data Masking tutorial" : "Overview", units.getSelection().getText());
            item.dispose();
            tab.dispose();
        }
    }

    @Test
    void aTopLevelFieldOfAMaskingUnitCanBeEditedFromItsMenuAndOnceWithEnter() throws Exception {
        conn.getDatabase("mask").getCollection("people").insertOne(Document.parse("{_id: 1, email: 'a@b.c'}"));
        // The private flag is read by reflection and written back at the end, so opening a masking
        // tab here does not change what other tests see.
        Field tutorialShown = AppSettings.class.getDeclaredField("tutorialShown");
        tutorialShown.setAccessible(true);
        boolean shown = tutorialShown.getBoolean(AppSettings.getInstance());
        TraversableControl folder = window.getLayoutManager().getActiveContainer();
        TabItemHost item = window.getLayoutManager().createTabItem(folder, false);
        // One pair of database and collection names gives the tab one unit, for mask.people.
        DataMaskingTab tab = DataMaskingTab.createWithConnection(folder, item, conn, List.of(new org.apache.commons.math3.util.Pair<>("mask", "people")));
        item.setControl(tab);
        Table units = all(tab, Table.class).get(0);
        pump(() -> units.getItemCount() == 1);
        units.setSelection(0);
        // DefaultSelection opens the selected unit, as a double-click would.
        units.notifyListeners(SWT.DefaultSelection, new Event());
        // Waits until the fields tree exists and has one top item, whose children are the
        // document's fields.
        pump(() -> !all(tab, Tree.class).isEmpty() && all(tab, Tree.class).get(0).getItemCount() == 1);
        Tree fields = all(tab, Tree.class).get(0);
        fields.setSelection(Arrays.stream(fields.getItem(0).getItems()).filter(i -> i.getText().equals("email")).findFirst().get());
        fields.getMenu().notifyListeners(SWT.Show, new Event());
        // Show lets the menu update its items; Edit must then be enabled for the top-level email
        // field.
        assertTrue(Arrays.stream(fields.getMenu().getItems()).filter(i -> i.getText().equals("Edit")).findFirst().get().isEnabled());
        // Enter fires the Edit Mask shortcut; GTK has already posted the tree's default selection (a double-click) for it.
        Event select = new Event();
        // The Selection event tells the tree's listeners which field is chosen, as a real click
        // would.
        select.item = fields.getSelection()[0];
        fields.notifyListeners(SWT.Selection, select);
        java.util.Set<Shell> dialogs = new java.util.HashSet<>();
        Runnable[] close = new Runnable[1];
        // Every 100 ms this closes each visible "Edit Masking" shell the first time it is seen,
        // and records it in the set.
        close[0] = () -> {
            // Set.add returns false for a shell already recorded, so each dialog is counted and
            // closed only once.
            Arrays.stream(shell.getShells()).filter(s -> s.isVisible() && s.getText().equals("Edit Masking") && dialogs.add(s)).forEach(Shell::close);
            // It reschedules itself unconditionally; the timerExec(-1, ...) call below stops it.
            display.timerExec(100, close[0]);
        };
        display.timerExec(100, close[0]);
        // The default selection is queued before the Enter key, so both reach the tree as they
        // would on a real key press.
        display.asyncExec(() -> fields.notifyListeners(SWT.DefaultSelection, new Event()));
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        // Enter fires the Edit Mask shortcut on the tree.
        fields.notifyListeners(SWT.KeyDown, enter);
        pump(() -> false, 500);
        // A negative delay cancels the pending timer for this runnable.
        display.timerExec(-1, close[0]);
        // Enter and the queued default selection together must open exactly one editor.
        assertEquals(1, dialogs.size());
        item.dispose();
        tab.dispose();
        // The flag read at the start is written back.
        tutorialShown.setBoolean(AppSettings.getInstance(), shown);
    }

    @Test
    void unitsDisabledAndEnabledFromTheirMenuShowItInTheirBoxes() throws Exception {
        conn.getDatabase("mask").getCollection("flags").insertOne(new Document("_id", 1));
        TraversableControl folder = window.getLayoutManager().getActiveContainer();
        TabItemHost item = window.getLayoutManager().createTabItem(folder, false);
        DataMaskingTab tab = DataMaskingTab.createWithConnection(folder, item, conn, List.of(new org.apache.commons.math3.util.Pair<>("mask", "flags")));
        item.setControl(tab);
        Table units = all(tab, Table.class).get(0);
        pump(() -> units.getItemCount() == 1);
        units.setSelection(0);
        // The menu text starts with the action's label, so startsWith matches even when more text
        // follows it.
        for (String action : List.of("&Disable", "&Enable")) {
            units.getMenu().notifyListeners(SWT.Show, new Event());
            Arrays.stream(units.getMenu().getItems()).filter(i -> i.getText().startsWith(action)).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            // The box is unchecked after Disable and checked again after Enable.
            assertEquals(action.equals("&Enable"), units.getItem(0).getChecked());
        }
        pump(() -> false, 300);
        item.dispose();
        tab.dispose();
    }

    @Test
    void theSourceTypedAsTheTargetMasksInPlaceOnceTheWarningIsAccepted() throws Exception {
        conn.getDatabase("mask").getCollection("inplace").insertOne(new Document("_id", 1));
        TraversableControl folder = window.getLayoutManager().getActiveContainer();
        TabItemHost item = window.getLayoutManager().createTabItem(folder, false);
        DataMaskingTab tab = DataMaskingTab.createWithConnection(folder, item, conn, List.of(new org.apache.commons.math3.util.Pair<>("mask", "inplace")));
        item.setControl(tab);
        Table units = all(tab, Table.class).get(0);
        pump(() -> units.getItemCount() == 1);
        units.setSelection(0);
        units.notifyListeners(SWT.DefaultSelection, new Event());
        // The target button reads "mask > inplace_masked" once the unit is open, and it is awaited
        // before being clicked.
        pump(() -> all(tab, Button.class).stream().anyMatch(b -> "mask > inplace_masked".equals(b.getText())));
        List<String> warnings = new ArrayList<>();
        // The input dialog gets the unit's own source, mask.inplace, as the target, then its
        // default button is pressed.
        onDialog(input -> {
            all(input, Text.class).get(0).setText("mask.inplace");
            input.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            // The second handler is registered only while the input dialog is being answered, so
            // its first check runs 100 ms after that answer.
            onDialog(warning -> {
                warnings.add(warning.getText());
                warning.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            });
        });
        all(tab, Button.class).stream().filter(b -> "mask > inplace_masked".equals(b.getText())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
        // Exactly one warning, with this title, was seen and accepted.
        assertEquals(List.of("Warning: Overwriting Source Collection"), warnings);
        // Accepting the warning leaves the "Mask in place" option selected.
        assertTrue(all(tab, Button.class).stream().filter(b -> b.getText().startsWith("Mask in place")).findFirst().get().getSelection());
        pump(() -> false, 300);
        item.dispose();
        tab.dispose();
    }

    /** The item of the main menu's drop-down whose text starts with the given label, after the drop-down was shown. */
    private static MenuItem menuItem(String menu, String item) {
        // get() throws when no top-level menu has this exact text, mnemonic ampersand included.
        Menu dropDown = Arrays.stream(shell.getMenuBar().getItems()).filter(m -> m.getText().equals(menu)).findFirst().get().getMenu();
        // Show is fired so that items enabled or filled at pop-up time are current before they are
        // read.
        dropDown.notifyListeners(SWT.Show, new Event());
        // Matched by prefix, so text after the label does not matter; the first match wins.
        return Arrays.stream(dropDown.getItems()).filter(i -> i.getText().startsWith(item)).findFirst().get();
    }

    /** The database as the connection tree shows it. */
    private static DatabaseNode treeDatabase(String name) throws Exception {
        // Names are reloaded and the tree refreshed, so a database created a moment ago is on the
        // tree's node.
        MongoConnector.getInstance().refreshDatabaseNames(conn, false);
        window.getTreeView().refreshView(false);
        // The tree's own node for conn is used, as the window's actions expect.
        return ((ConnectionNode) Arrays.stream(window.getTreeView().getViewer().getTree().getItems()).map(TreeItem::getData)
                .filter(n -> n instanceof ConnectionNode && ((ConnectionNode) n).getConnection() == conn).findFirst().get()).findDatabase(name);
    }

    @Test
    void openCollectionTabInTheCollectionMenuOpensTheSelectedCollection() throws Exception {
        conn.getDatabase("menu").getCollection("items").insertOne(new Document("_id", 1));
        // Selecting the tree's collection node is what the menu action reads.
        window.getTreeView().getViewer().setSelection(new StructuredSelection(collection(treeDatabase("menu"), "items")), true);

        menuItem("Co&llection", "&Open Collection Tab").notifyListeners(SWT.Selection, new Event());

        // The new tab becomes the active item.
        BaseCollectionTab tab = (BaseCollectionTab) window.getLayoutManager().getActiveTabItem().getControl();
        assertEquals("items", tab.getCollection());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void showVisualQueryBuilderIsEnabledOnACollectionTab() {
        shell.open();
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        MenuItem item = menuItem("Co&llection", "&Show Visual Query Builder");
        assertTrue(item.isEnabled());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void aTabWithTheQueryBuilderOpenIsRestoredWithIt() throws Exception {
        shell.open();
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        menuItem("Co&llection", "&Show Visual Query Builder").notifyListeners(SWT.Selection, new Event());
        pump(() -> false, 500);
        window.saveSettings();
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
        // The state saved above, with the builder showing, is restored into a new active tab.
        window.getLayoutManager().restoreTabs(PersistenceManager.getInstance().load("OpenTabs").get("tabs"), window);
        BaseCollectionTab restored = (BaseCollectionTab) window.getLayoutManager().getActiveTabItem().getControl();
        // The field is read directly; it becomes visible only after events run, so it is awaited.
        pump(() -> restored.queryBuilder.getVisible());
        assertTrue(restored.queryBuilder.getVisible());
    }

    @Test
    void closingATabWithItsCloseButtonDisposesItsPage() throws Exception {
        shell.open();
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        TabItemHost item = window.getLayoutManager().findTabItem(tab);
        // 300 ms of events pass before the close rectangle is read.
        pump(() -> false, 300);
        // CTabItem keeps the close button's area in a private field, read here by reflection.
        // Field.get needs the item to be a CTabItem, the class that declares it.
        Field closeRect = CTabItem.class.getDeclaredField("closeRect");
        closeRect.setAccessible(true);
        // The click aims at the rectangle's centre. For (200, 4, 16, 16) that is (208, 12).
        Rectangle button = (Rectangle) closeRect.get(item);
        Event click = new Event();
        click.button = 1;
        // Button 1 is the left mouse button.
        click.x = button.x + button.width / 2;
        click.y = button.y + button.height / 2;
        item.getParent().notifyListeners(SWT.MouseDown, click);
        // Down and up are sent at the same point, as a click would send them.
        item.getParent().notifyListeners(SWT.MouseUp, click);
        assertTrue(item.isDisposed());
        assertTrue(tab.isDisposed());
    }

    @Test
    void closingATabRightAfterShowingTheQueryBuilderLeavesTheProgramRunning() throws Exception {
        shell.open();
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        menuItem("Co&llection", "&Show Visual Query Builder").notifyListeners(SWT.Selection, new Event());
        // After this call and 300 ms of events the tab must be disposed; the test only asserts
        // that disposal.
        window.getLayoutManager().findTabItem(tab).setSelectionEnabled(true);
        pump(() -> false, 300);
        assertTrue(tab.isDisposed());
    }

    @Test
    void addViewRefusesAPipelineThatIsNotJson() throws Exception {
        conn.getDatabase("views").getCollection("items").insertOne(new Document("_id", 1));
        // Four dialogs are answered in turn with "v", "items", "notjson{" and an empty text; the
        // third is not valid JSON.
        select(collection(treeDatabase("views"), "items"), "v", "items", "notjson{", "");
        window.addView();
        // No view named v may exist afterwards.
        assertFalse(collections("views").contains("v"));
    }

    @Test
    void aNewCollectionTabShowsItsConnectionsColour() {
        // 0x90EE90 splits into red 0x90 (144), green 0xEE (238) and blue 0x90 (144); the info
        // bar's background must match these values.
        conn.getConfig().setColor(0x90EE90);
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        // Checked right after opening, so the colour is there when the tab is new.
        assertEquals(new RGB(0x90, 0xEE, 0x90), tab.infoBar.getBackground().getRGB());
        conn.getConfig().setColor(null);
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void aNewCollectionTabShowsTheDatabaseNameWhenTheSettingAsks() {
        AppSettings.getInstance().setShowDbInTabs(true);
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
        // With the setting on, the tab item reads database.collection.
        assertEquals("shop.orders", window.getLayoutManager().findTabItem(tab).getText());
        AppSettings.getInstance().setShowDbInTabs(false);
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void newCollectionTabsShowTheQueryOptionsAsTheSettingAsks() {
        // Both settings are tried; the loop ends by putting the setting back to true.
        for (boolean show : new boolean[] {true, false}) {
            AppSettings.getInstance().setShowQueryOptions(show);
            BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "orders");
            assertEquals(show, all(tab, Label.class).stream().anyMatch(l -> l.getText().equals("Projection")));
            window.getLayoutManager().findTabItem(tab).dispose();
            tab.dispose();
        }
        // Puts the setting back to true after the loop.
        AppSettings.getInstance().setShowQueryOptions(true);
    }

    @Test
    void aRestoredTasksTabHasItsTitle() {
        TasksTabView tab = window.openTasksTab();
        // The Tasks tab's state is saved, then the tab is closed and restored from that save.
        window.saveSettings();
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
        window.getLayoutManager().restoreTabs(PersistenceManager.getInstance().load("OpenTabs").get("tabs"), window);
        TabItemHost restored = window.getLayoutManager().getActiveTabItem();
        assertTrue(restored.getControl() instanceof TasksTabView);
        assertEquals("Tasks", restored.getText());
    }

    @Test
    void aRestoredJsonImportTabShowsItsTargetOnceTheTreeOpensIt() {
        TabManager.getInstance().openNewTab(TaskType2.JSON_IMPORT, new CollectionTarget(conn, null, null));
        TabItemHost item = window.getLayoutManager().getActiveTabItem();
        window.saveSettings();
        item.getControl().dispose();
        item.dispose();
        // As at a start: the tabs are restored before the tree has opened its connections again.
        List<ConnectionNode> nodes = window.getApp().getConnectionNodes();
        List<ConnectionNode> open = new ArrayList<>(nodes);
        // Cleared in place, so the app's own list is the one affected.
        nodes.clear();
        window.getTreeView().refreshView(false);
        // Restoring happens while the tree has no nodes, as at a start.
        window.getLayoutManager().restoreTabs(PersistenceManager.getInstance().load("OpenTabs").get("tabs"), window);
        TabItemHost restored = window.getLayoutManager().getActiveTabItem();
        // The nodes come back only after the restore, and then the restored tab must show the
        // connection.
        nodes.addAll(open);
        window.getTreeView().refreshView(false);
        // The first Combo of the restored tab must show the connection name "local".
        assertEquals("local", all(restored.getControl(), Combo.class).get(0).getText());
        assertEquals("JSON Import", restored.getText());
        restored.getControl().dispose();
        restored.dispose();
    }

    @Test
    void aRestoredCsvImportTabHasItsTitle() {
        TabManager.getInstance().openNewTab(TaskType2.CSV_IMPORT, new CollectionTarget(conn, "shop", "people"));
        TabItemHost item = window.getLayoutManager().getActiveTabItem();
        window.saveSettings();
        item.getControl().dispose();
        item.dispose();
        window.getLayoutManager().restoreTabs(PersistenceManager.getInstance().load("OpenTabs").get("tabs"), window);
        TabItemHost restored = window.getLayoutManager().getActiveTabItem();
        assertEquals("CSV Import", restored.getText());
        restored.getControl().dispose();
        restored.dispose();
    }

    @Test
    void aDataMaskingTabIsRestored() throws Exception {
        TraversableControl folder = window.getLayoutManager().getActiveContainer();
        TabItemHost item = window.getLayoutManager().createTabItem(folder, false);
        DataMaskingTab tab = DataMaskingTab.createWithConnection(folder, item, conn, new ArrayList<>());
        item.setControl(tab);
        window.saveSettings();
        item.dispose();
        tab.dispose();
        window.getLayoutManager().restoreTabs(PersistenceManager.getInstance().load("OpenTabs").get("tabs"), window);
        TabItemHost restored = window.getLayoutManager().getActiveTabItem();
        assertTrue(restored.getControl() instanceof DataMaskingTab);
        assertEquals("Data Masking", restored.getText());
        restored.getControl().dispose();
        restored.dispose();
        // The tutorial opens by itself on the first masking tab of a run only; that stays for the other tests.
        Field shown = AppSettings.class.getDeclaredField("tutorialShown");
        shown.setAccessible(true);
        // Reset to false, so the next masking tab of this run opens its tutorial again.
        shown.set(AppSettings.getInstance(), false);
    }

    @Test
    void exportOffersTheTabsSourcesAndMakesOneUnitOfTheChosenOneWithItsPreview() throws Exception {
        conn.getDatabase("shop").getCollection("picked").insertMany(List.of(new Document("_id", 1).append("name", "first"),
                new Document("_id", 2).append("name", "second")));
        BaseCollectionTab tab = window.openCollectionTab(conn, "shop", "picked");
        pump(() -> tab.getDocumentView().getDocuments().size() == 2);
        Tree tree = all(tab.getDocumentView(), Tree.class).get(0);
        tree.setSelection(tree.getItem(0));
        // Each round opens the export wizard, picks one source, and finishes with a new tab.
        for (String chosen : List.of("Selected documents", "Query result")) {
            List<String> offered = new ArrayList<>();
            onDialog(dialog -> {
                // Ampersands are stripped before matching, so mnemonics in the button text do not
                // matter.
                java.util.function.Function<String, Button> button = text -> all(dialog, Button.class).stream()
                        .filter(b -> b.getText().replace("&", "").startsWith(text)).findFirst().get();
                // The source choices are radio buttons whose text contains a colon. Only the part
                // before the colon is compared below.
                all(dialog, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0 && b.getText().contains(":")).forEach(b -> offered.add(b.getText()));
                // setSelection fires no event, so Selection is also sent to let the wizard take
                // the choice.
                button.apply(chosen).setSelection(true);
                button.apply(chosen).notifyListeners(SWT.Selection, new Event());
                button.apply("Next").notifyListeners(SWT.Selection, new Event());
                button.apply("Finish").notifyListeners(SWT.Selection, new Event());
            });
            // The wizard opens here and is answered by the handler queued above.
            tab.exportResults();
            // Four sources in this order: Collection, Find Query, Selected documents and Query
            // result.
            assertEquals(List.of("Collection", "Find Query", "Selected documents", "Query result"),
                    offered.stream().map(o -> o.substring(0, o.indexOf(':'))).collect(java.util.stream.Collectors.toList()));
            // The export opens as a new active tab with a preview. The wait lasts until every
            // preview has text.
            List<HelpView> previews = all(window.getLayoutManager().getActiveTabItem().getControl(), HelpView.class);
            pump(() -> previews.stream().allMatch(p -> !p.getText().isEmpty()));
            assertEquals(1, previews.size());
            assertTrue(previews.get(0).getText().contains("\"first\""), previews.get(0).getText());
            // Only the first row is selected, so "second" appears only when the whole query result
            // is chosen.
            assertEquals(chosen.equals("Query result"), previews.get(0).getText().contains("\"second\""), previews.get(0).getText());
            // The export tab is closed, its control first, then its item, before the next round.
            window.getLayoutManager().getActiveTabItem().getControl().dispose();
            window.getLayoutManager().getActiveTabItem().dispose();
        }
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
    }

    @Test
    void aNewCsvImportAsksForTheNameOfTheTaskItSaves(@TempDir Path dir) throws Exception {
        // A one-column CSV with the header name and one row.
        Path csv = Files.writeString(dir.resolve("people.csv"), "name\nAnn\n");
        TabManager.getInstance().openNewTab(TaskType2.CSV_IMPORT, new CollectionTarget(conn, "shop", "people"));
        Control tab = window.getLayoutManager().getActiveTabItem().getControl();
        all(tab, Button.class).stream().filter(b -> "Import from CSV File".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
        all(tab, CsvFileChooser.class).get(0).setValue(csv.toString());
        String[] asked = new String[1];
        // The handler records the dialog's title and closes it without saving.
        onDialog(dialog -> { asked[0] = dialog.getText(); dialog.close(); });
        all(tab, ToolBar.class).stream().flatMap(t -> Arrays.stream(t.getItems())).filter(i -> "Save task".equals(i.getText())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
        window.getLayoutManager().findTabItem(tab).dispose();
        tab.dispose();
        // Asserted only after the tab is closed.
        assertEquals("Save Task", asked[0]);
    }

    @Test
    void aSavedSqlExportUnitOpensWithTheFieldsItWasSavedWith() throws Exception {
        SqlOptions options = new SqlOptions();
        // The field name is mapped to column full_name of type TEXT.
        options.putColumnMapping("name", new SqlColumnMapping("full_name", "TEXT"));
        SelectedDocumentsSource source = new SelectedDocumentsSource(List.of(new Document("name", "Ann").append("age", 30)), UUID.randomUUID(), "shop", "people");
        // The unit goes through toMap and back through restoreFromMap, so the page sees a unit
        // rebuilt from its saved form.
        SqlExportUnit unit = SqlExportUnit.restoreFromMap(source, null, new SqlExportUnit(source, null, options).toMap());
        // All callbacks are no-ops; only the page's effect on the unit is checked.
        Control page = ExportPageFactory.create(shell, unit, new ExportOptions(), () -> {}, () -> {}, u -> false, "SQL", () -> 1, p -> {});
        pump(() -> false, 1500);
        page.dispose();
        // The source document also has age, but the mappings still hold only name after the page
        // has shown. The page did not add the unsaved field.
        assertEquals(List.of("name"), List.copyOf(unit.getSqlOptions().columnMappings().keySet()));
        assertEquals("full_name", unit.getSqlOptions().columnMappings().get("name").getColumnName());
    }

    @Test
    void aTtlTypedInTheIndexFieldsTabIsInTheAdvancedTab() throws Exception {
        conn.getDatabase("idx").getCollection("items").insertOne(new Document("_id", 1).append("at", 2));
        // The index editor opens as the active tab for the collection's node.
        window.editIndex(collection(treeDatabase("idx"), "items"));
        TabItemHost item = window.getLayoutManager().getActiveTabItem();
        Control editor = item.getControl();
        java.util.function.BiFunction<Control, String, Button> button = (c, text) -> all(c, Button.class).stream()
                .filter(b -> b.getText().equals(text)).findFirst().get();
        pump(() -> false, 500);
        // The dialog that Add Field(s) opens gets the row for "at" checked, then OK pressed.
        onDialog(dialog -> {
            Arrays.stream(all(dialog, Table.class).get(0).getItems()).filter(i -> i.getText().equals("at"))
                    .forEach(i -> i.setChecked(true));
            button.apply(dialog, "OK").notifyListeners(SWT.Selection, new Event());
        });
        button.apply(editor, "Add Field(s)...").notifyListeners(SWT.Selection, new Event());
        // The TTL checkbox is selected without an event, and the Text in the same parent gets
        // 3600.
        Button ttl = button.apply(editor, "TTL (seconds):");
        ttl.setSelection(true);
        // The TTL value's Text is found as the one whose parent is the checkbox's parent.
        all(editor, Text.class).stream().filter(t -> t.getParent() == ttl.getParent()).findFirst().get().setText("3600");
        CTabFolder tabs = all(editor, CTabFolder.class).get(0);
        // setSelection fires no event, so Selection is sent to let the editor move to the second
        // tab.
        tabs.setSelection(1);
        tabs.notifyListeners(SWT.Selection, new Event());
        // The second multi-line Text holds the index options as JSON. It must carry the TTL as
        // "expireAfterSeconds": 3600.
        String options = all(editor, Text.class).stream().filter(t -> (t.getStyle() & SWT.MULTI) != 0).skip(1).findFirst().get().getText();
        assertTrue(options.contains("\"expireAfterSeconds\": 3600"), options);
        item.dispose();
        editor.dispose();
    }
}

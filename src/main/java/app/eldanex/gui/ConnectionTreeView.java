/*
 * Shows the open database connections as an SWT/JFace tree and turns the selection into actions.
 * Each node type gets its own context menu, built from MenuState flags computed over the whole
 * selection, and the same state getters gate the shortcuts bound in buildActionMap. Copy actions
 * refill the shared copyBuffer, paste reads it against the node selected at that moment, and the
 * actual work is handed to AppWindow. A hover popup fetches node stats asynchronously and shows
 * them only while it is still current. Tab listeners hear of connection changes, pastes and
 * renames, and top-level connection nodes are saved and restored through Persistable.
 */
package app.eldanex.gui;

import static t3.utils.help.UiAction.*;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationBuilder;
import t3.eldanex.gui.functions.FunctionDialogs;
import t3.eldanex.gui.functions.FunctionsEditor;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.tabs.ConnectionAwareTab;
import t3.eldanex.gui.users.UserDialog;
import t3.eldanex.gui.users.roles.RoleDialog;
import t3.eldanex.gui.users.roles.RoleDialogMode;
import mongo.utils.ArrayUtil;
import mongo.utils.ClipboardUtils;
import mongo.utils.CollectionTarget;
import mongo.utils.DefaultMap;
import mongo.utils.DragOrigin;
import mongo.utils.NodeDragListener;
import mongo.utils.NodeState;
import mongo.utils.Platform;
import mongo.utils.RenameListener;
import mongo.utils.TextUtil;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.ShortcutSupport;
import t3.utils.auth.model.RoleDefinition;
import t3.utils.auth.model.RoleType;
import t3.utils.auth.model.UserDefinition;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.members.DataServerEntry;
import t3.utils.connman.members.ServerEntry;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.version.ServerVersion;
import t3.utils.export.source.ExportSource;
import t3.utils.export.sources.ExportSources;
import t3.utils.export.ExportOptions;
import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.export.wizard.pages.NewExportModel;
import t3.utils.export.wizard.pages.SourceExportModel;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.gui.StatsPopup;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.state.PersistedState;
import t3.utils.state.Persistable;
import t3.utils.persistence.PersistenceManager;
import t3.utils.state.StateBag;
import t3.utils.query.model.QueryPlan;
import t3.utils.settings.AppSettings;
import t3.utils.settings.OpenMode;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.DatabaseBoundNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.FunctionNode;
import t3.utils.opentree.IndexNode;
import t3.utils.opentree.GridFsBucketNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.opentree.ServerNode;
import t3.utils.opentree.ClusterNode;
import t3.utils.opentree.RoleNode;
import t3.utils.opentree.SystemCollectionNode;
import t3.utils.tree.TreeViewPanel;
import t3.utils.opentree.UserNode;
import t3.utils.opentree.ViewNode;
import t3.utils.opentree.folders.BucketListNode;
import t3.utils.opentree.folders.CollectionListNode;
import t3.utils.opentree.folders.ContainerNode;
import t3.utils.opentree.folders.FunctionListNode;
import t3.utils.opentree.folders.RoleListNode;
import t3.utils.opentree.folders.SystemCollectionListNode;
import t3.utils.opentree.folders.UserListNode;
import t3.utils.opentree.folders.ViewListNode;
import t3.utils.ui.ColorMenu;
import t3.utils.ui.TabContent;
import t3.utils.swt.AsyncUtils;

/**
 * The tree and viewer fields used throughout are inherited from TreeViewPanel. The Persistable
 * methods near the end produce the state that open2 reads back from PersistenceManager under the
 * same id.
 */
public final class ConnectionTreeView extends TreeViewPanel implements Persistable {

    /**
     * Every real operation, from opening tabs to dropping, pasting and exporting, is delegated to
     * this window. Methods here only work out which call fits the selection and with what
     * arguments.
     */
    final AppWindow appWindow;

    /**
     * Holds what the last copy action captured. Each copy routine replaces it with a new
     * CopyBuffer before filling one category, so an earlier copy is lost even when the new copy is
     * then rejected. Paste reads it but never empties it, so one copy can be pasted many times.
     */
    private CopyBuffer copyBuffer = new CopyBuffer();
    /**
     * The node whose stats popup is open, or null. Mouse handlers compare it by identity with the
     * node under the pointer to decide whether the popup must close or be rebuilt.
     */
    private DataContext statsSource = null;
    /**
     * The popup currently shown. Its close callback sets both this field and statsSource back to
     * null, and that is the only place where either is cleared.
     */
    StatsPopup statsPopup = null;

    /**
     * Raw sets, cast to ConnectionAwareTab when iterated. Tree and state listeners receive the
     * same connectionsChanged and connectionClosing calls. Insertion order is kept, and a listener
     * added twice is held once.
     */
    private Set treeListeners = new LinkedHashSet<>();
    private Set stateListeners = new LinkedHashSet<>();
    /**
     * Receives collectionPasted calls through notifyCopyListeners.
     */
    private Set pasteListeners = new LinkedHashSet<>();
    /**
     * Rename listeners are notified from a snapshot list, so one may unregister itself during its
     * callback without disturbing the iteration.
     */
    private final Set<RenameListener> renameListeners = new LinkedHashSet<>();
    private final Set<TabContent> viewListeners = new LinkedHashSet<>();

    /**
     * Private: instances come only from open2 or from the restoring constructor, which calls this
     * one first. The shortcut registry and all listeners are attached before updateActions runs,
     * so the window's actions are computed against a fully wired tree.
     */
    private ConnectionTreeView(Composite parent, AppWindow appWindow) {
        super(parent);

        // Attaches a fixed identifier to the Tree widget under a fixed data key; nothing in this
        // class reads it back.
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");

        this.appWindow = appWindow;

        // The registry is built once, but its enabledWhen predicates run later, at key time,
        // against whatever is selected then.
        ShortcutRegistry shortcuts = buildActionMap();
        ShortcutSupport.attach(tree, shortcuts);

        // Expansion, mouse, focus, selection and mouse-track events are handled by separate
        // listener classes, each given this panel.
        tree.addTreeListener(new TreeExpandListener(this));
        tree.addMouseListener(new TreeMouseListener(this));
        tree.addFocusListener(new TreeFocusListener(this));
        tree.addSelectionListener(new TreeSelectionListener(this));
        tree.addMouseTrackListener(new TreeMouseTrackListener(this));
        // Closes the stats popup as soon as the pointer is over a different node than statsSource.
        // Over empty space the data is null, so an open popup closes. With no popup open,
        // statsSource is null as well, so nothing happens.
        tree.addMouseMoveListener(moveEvent -> {
            TreeItem ti = tree.getItem(new Point(moveEvent.x, moveEvent.y));
            Object data = (ti == null) ? null : ti.getData();
            if (statsSource != data) {
                hideStatsPopup();
            }
        });

        // Drags may copy or move and carry text. NodeDragListener asks getSelectedTreeObjects for
        // the dragged nodes when the drag starts, so only DataContext nodes travel, tagged with
        // the CONNECTION_TREE origin.
        viewer.addDragSupport(
                DND.DROP_COPY | DND.DROP_MOVE,
                new Transfer[]{TextTransfer.getInstance()},
                new NodeDragListener(DragOrigin.CONNECTION_TREE, this::getSelectedTreeObjects));

        // Runs last, after every listener is in place, so the window's action states reflect this
        // new tree.
        appWindow.updateActions();
    }

    /**
     * Maps UI action ids to commands. Some ids are bound more than once, each time with a
     * predicate on the type of the first selected node, so one key drives different routines.
     * MAIN_MENU_COLLECTION_COPY, for instance, is bound to five copy methods: for the collections
     * folder, the views folder, system collections, collections and views. Bindings without
     * enabledWhen rely on the called method to check the selection itself.
     */
    private ShortcutRegistry buildActionMap() {

        ShortcutRegistry r = new ShortcutRegistry();

        //
        //  MAIN MENU BINDINGS
        //

        r.bindShortcut(MAIN_MENU_COLLECTION_DROP).enabledWhen(() -> getFirstSelected() instanceof CollectionNode).execute(appWindow::dropCollections);
        // The drop predicates test only the first selected node; which nodes are then dropped is
        // decided by the AppWindow method.
        r.bindShortcut(MAIN_MENU_COLLECTION_DROP).enabledWhen(() -> getFirstSelected() instanceof ViewNode).execute(appWindow::dropViews);
        r.bindShortcut(MAIN_MENU_DATABASE_DROP).enabledWhen(() -> getFirstSelected() instanceof DatabaseNode).execute(appWindow::dropDatabases);
        r.bindShortcut(MAIN_MENU_INDEX_DROP).enabledWhen(() -> getFirstSelected() instanceof IndexNode).execute(appWindow::dropIndices);
        r.bindShortcut(MAIN_MENU_GRIDFS_DROP).enabledWhen(() -> getFirstSelected() instanceof GridFsBucketNode).execute(appWindow::dropBuckets);

        // Carries no predicate; clearCollection ignores the key unless the first selected node is
        // a CollectionNode.
        r.bindShortcut(MAIN_MENU_COLLECTION_CLEAR).execute(this::clearCollection);

        //
        //  CONTEXT MENU BINDINGS
        //

        r.bindShortcut(CONNECTION_TREE_REFRESH_CONNECTION).execute(this::refreshConnection);

        // Picks one refresh path from the flags of the first selected node's state, with
        // connection refresh first. A single ConnectionNode sets refreshConnection through
        // getServerMenuState, a single DatabaseNode sets refreshItem and a single CollectionNode
        // sets refreshCollection. Two connection nodes set none of them, so the key does nothing.
        r.bindShortcut(CONNECTION_TREE_REFRESH_SELECTED_ITEM).execute(() -> {
            MenuState s = getSelectionState();
            if (s.refreshConnection) {
                refreshConnection();
            } else if (s.refreshItem) {
                refreshSelectedItem();
            } else if (s.refreshCollection) {
                refreshSelectedCollection();
            }
        });

        // Copy bindings require both the node type and that state's copy flag. This is the same
        // condition that shows the Copy item in the context menu, so key and menu agree.
        r.bindShortcut(MAIN_MENU_DATABASE_COPY_COLLECTIONS).enabledWhen(() -> getFirstSelected() instanceof DatabaseNode && getDatabaseMenuState().copy).execute(this::copyDatabaseCollections);
        r.bindShortcut(MAIN_MENU_COLLECTION_COPY).enabledWhen(() -> getFirstSelected() instanceof CollectionListNode && getCollectionsFolderState().copy).execute(this::copyCollectionsFolder);
        r.bindShortcut(MAIN_MENU_GRIDFS_COPY).enabledWhen(() -> getFirstSelected() instanceof BucketListNode && getBucketsFolderState().copy).execute(this::copyBucketsFolder);
        r.bindShortcut(MAIN_MENU_COLLECTION_COPY).enabledWhen(() -> getFirstSelected() instanceof ViewListNode && getViewsFolderState().copy).execute(this::copyViewsFolder);
        r.bindShortcut(MAIN_MENU_COLLECTION_COPY).enabledWhen(() -> getFirstSelected() instanceof SystemCollectionNode && getSystemCollectionMenuState().copy).execute(this::copySystemCollections);
        r.bindShortcut(MAIN_MENU_COLLECTION_COPY).enabledWhen(() -> getFirstSelected() instanceof CollectionNode && getCollectionMenuState().copy).execute(this::copyCollections);
        r.bindShortcut(MAIN_MENU_COLLECTION_COPY).enabledWhen(() -> getFirstSelected() instanceof ViewNode && getViewMenuState().copy).execute(this::copyViews);
        r.bindShortcut(MAIN_MENU_INDEX_COPY).enabledWhen(() -> getFirstSelected() instanceof IndexNode && getIndexMenuState().copy).execute(this::copyIndices);
        r.bindShortcut(MAIN_MENU_GRIDFS_COPY).enabledWhen(() -> getFirstSelected() instanceof GridFsBucketNode && getBucketMenuState().copy).execute(this::copyBuckets);
        // copyNames checks the copyName flag itself.
        r.bindShortcut(CONNECTION_TREE_COPY_NAME).execute(this::copyNames);

        // No predicate; pasteItems rechecks the paste flag of the matching node type before
        // pasting anything.
        r.bindShortcut(MAIN_MENU_DATABASE_PASTE_COLLECTIONS).execute(this::pasteItems);

        // disconnectSelected skips replica member nodes and closes each distinct connection once.
        r.bindShortcut(CONNECTION_TREE_DISCONNECT).execute(this::disconnectSelected);

        //
        //  GENERAL
        //

        r.bindShortcut(GENERAL_EXPAND).execute(() -> expandSelection(false));
        // The boolean chooses one level or every level. expandSelection's andChildren and
        // collapseSelection's andParent both map true to ALL_LEVELS.
        r.bindShortcut(GENERAL_EXPAND_RECURSIVELY).execute(() -> expandSelection(true));
        r.bindShortcut(GENERAL_COLLAPSE).execute(() -> collapseSelection(false));
        r.bindShortcut(GENERAL_COLLAPSE_RECURSIVELY).execute(() -> collapseSelection(true));

        return r;
    }

    /**
     * Keyboard-style collapse: a single selected item that is already collapsed hands the
     * selection to its parent. Otherwise each selected item is collapsed one level, or fully when
     * andParent is true.
     */
    private void collapseSelection(boolean andParent) {

        // Redraw is off while several items change, so the tree repaints once. The finally block
        // restores it even if collapsing throws.
        tree.setRedraw(false);

        try {

            TreeItem[] selection = tree.getSelection();
            // Requires exactly one item. With two selected items that are both collapsed, the else
            // branch runs and simply collapses them again.
            boolean onlyOneCollapsed = (selection.length == 1) && !selection[0].getExpanded();
            if (onlyOneCollapsed) {
                // a single collapsed item moves the selection up to its parent
                viewer.setSelection(StructuredSelection.EMPTY);

                TreeItem parent = selection[0].getParentItem();
                // Top-level items have no parent item, so for a collapsed connection node the
                // selection ends up empty.
                if (parent != null) {
                    tree.setSelection(parent);
                }

            } else {

                for (TreeItem ti : selection) {
                    // Skips items disposed after the selection array was taken, since getData on a
                    // disposed item throws.
                    if (!ti.isDisposed()) {
                        viewer.collapseToLevel(ti.getData(), andParent ? AbstractTreeViewer.ALL_LEVELS : 1);
                    }
                }
            }
        } finally {
            tree.setRedraw(true);
        }
    }

    /**
     * Keyboard-style expand: a single item that is already expanded and has children hands the
     * selection to its first child. Otherwise every selected item is expanded one level, or all
     * the way down when andChildren is true.
     */
    private void expandSelection(boolean andChildren) {

        tree.setRedraw(false);

        try {

            TreeItem[] selection = tree.getSelection();
            // All three conditions must hold. An expanded item with no children, or several
            // selected items, falls through to the expand loop.
            boolean selectedNodeExpanded = selection.length == 1;
            selectedNodeExpanded = selectedNodeExpanded &&
                    selection[0].getExpanded() &&
                    selection[0].getItemCount() > 0;

            if (selectedNodeExpanded) {

                // an already expanded item moves the selection down to its first child
                viewer.setSelection(StructuredSelection.EMPTY);
                // getItem(0) is reached only when getItemCount() was above zero.
                tree.setSelection(selection[0].getItem(0));

            } else {
                for (TreeItem ti : selection) {
                    // ALL_LEVELS expands every descendant, which can mean loading many nested
                    // nodes at once.
                    viewer.expandToLevel(ti.getData(), andChildren ? AbstractTreeViewer.ALL_LEVELS : 1);
                }
            }

        } finally {
            tree.setRedraw(true);
        }
    }

    /**
     * Tries to rebuild the panel from the state saved under "OpenConnectionsTree", the same id
     * getPersistenceId returns. The StateBag carries parent and appWindow under the keys "parent"
     * and "appWindow", which the restoring constructor reads back by the same strings. If restore
     * returns null a fresh panel is built, and only that fresh panel gets initialize() here.
     */
    public static ConnectionTreeView open2(Composite parent, AppWindow appWindow) {
        PersistedState supplier = PersistenceManager.getInstance().load("OpenConnectionsTree");
        StateBag stateBag = new StateBag("parent", parent, "appWindow", appWindow);
        ConnectionTreeView c = (ConnectionTreeView) Persistable.restore(ConnectionTreeView.class, supplier, stateBag);

        if (c == null) {
            c = new ConnectionTreeView(parent, appWindow);
            c.initialize();
        }

        return c;
    }

    /**
     * Restore path: pulls parent and window out of the StateBag by the keys open2 used, runs the
     * normal constructor, then replays the saved connection nodes through restoreState. The
     * argument named parent is the saved TreeState, not a widget.
     */
    private ConnectionTreeView(TreeState parent, StateBag stateBag) {
        this((Composite) stateBag.get("parent"), (AppWindow) stateBag.get("appWindow"));

        restoreState(parent);
    }

    /**
     * Refreshes the whole viewer and optionally focuses the tree. It then updates the toolbar and
     * actions and tells every tree and state listener the current open connections. restoreState
     * calls it with true after each saved entry.
     */
    public void refreshView(boolean setFocus) {
        viewer.refresh();
        if (setFocus) {
            viewer.getTree().setFocus();
        }
        refreshAndUpdate();
        notifyTreeListeners();
    }

    /**
     * Follows the pointer. Off any item, it only closes an open popup; over the same node as
     * statsSource, it does nothing. Otherwise it closes the old popup and opens a new one, but
     * only for a DataContext node whose hasStats is true.
     */
    void showStatsPopup(MouseEvent e) {

        TreeItem ti = tree.getItem(new Point(e.x, e.y));
        if (ti == null) {
            if (statsSource != null) {
                hideStatsPopup();
            }
            return;
        }

        Object data = ti.getData();
        // Identity test, so repeated hover events over one item keep a single popup instead of
        // rebuilding it.
        if (statsSource == data) return;

        // Closes the previous popup before the type checks, so moving onto a folder or a node
        // without stats still removes the old one.
        hideStatsPopup();
        if (!(data instanceof DataContext)) return;

        DataContext node = (DataContext) data;
        if (!node.hasStats()) return;

        // remember the keyboard focus control to re-apply it after the popup is shown
        Control focus = tree.getDisplay().getFocusControl();

        statsSource = node;
        // The popup opens at the event point converted to screen coordinates. Its first callback
        // reloads with force true. Its second runs on close and clears statsSource and statsPopup,
        // which hideStatsPopup depends on.
        statsPopup = new StatsPopup(tree.toDisplay(e.x, e.y), tree.getShell(), tree,
                () -> loadStats(true), () -> {
                    statsSource = null;
                    statsPopup = null;
                }, true, true, null);

        // Placeholder text shown until the first fetch answers.
        statsPopup.setText("Retrieving stats ...");
        statsPopup.setVisible(true);

        // Initial fetch with force false; only the popup's reload callback passes true.
        loadStats(false);

        // keep focus on the connection tree
        if (Platform.isLinux() && focus != null) {
            // Linux only: focus goes back to the previously focused control on a later UI cycle,
            // after the popup has been shown.
            AsyncUtils.asyncExec(focus, (Runnable) focus::setFocus);
        }
    }

    /**
     * Asks statsSource to fetch its stats, with force choosing whether to refetch. The answer may
     * arrive off the UI thread, so it is applied through asyncExec, and only to the popup that was
     * current when the fetch started.
     */
    private void loadStats(boolean force) {

        // we need a local reference as statsSource and statsPopup might change on the UI thread
        StatsPopup source = statsPopup;

        // statsSource is read once, when the fetch starts, so a later change of the field does not
        // redirect this fetch.
        statsSource.fetchStats((Consumer<String>) t -> {

            // getDisplay on a disposed widget throws, so a result arriving after the tree is gone
            // is discarded here.
            if (tree.isDisposed()) return;

            tree.getDisplay().asyncExec(() -> {

                // check that the source popup is still active, the user may have moved on meanwhile
                if (statsPopup != source) return;

                if (statsPopup != null && !statsPopup.isDisposed()) {
                    statsPopup.setText(t);
                }
            });

        }, force);
    }

    /**
     * Only closes the popup; resetting statsSource and statsPopup is left to the close callback
     * installed in showStatsPopup.
     */
    public void hideStatsPopup() {
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    /**
     * Pastes the copy buffer onto the first selected node. Each branch first rechecks the paste
     * flag from the state getter for that node type, then picks what to paste from what the buffer
     * holds. Other node types and an empty selection do nothing. Example: after copying two
     * collections, pasting on database "shop" finds hasRoot false and hasCollections true, so
     * pasteCollections(collections, null, shop) runs.
     */
    public void pasteItems() {

        Object src = getFirstSelected();
        if (src == null) return;

        // On a database, the first non-empty category wins, in this order: whole database,
        // collections, buckets, views, system collections. Copy routines fill one category per
        // copy, so normally only one is set.
        if (src instanceof DatabaseNode) {

            DatabaseNode db = (DatabaseNode) src;

            if (!getDatabaseMenuState().paste) return;

            if (copyBuffer.hasRoot()) {                     //  PASTE DATABASE (with all its collections)
                // Pastes the copied source database, with everything in it, into the selected one.
                appWindow.pasteDatabase(copyBuffer.root, db);

            } else if (copyBuffer.hasCollections()) {       //  PASTE COLLECTIONS

                appWindow.pasteCollections(copyBuffer.collections, null, db);

            } else if (copyBuffer.hasBuckets()) {           //  PASTE COLLECTIONS OF BUCKETS
                // Buckets are pasted as their underlying collections, which openGridFsCollections
                // looks up.
                openGridFsCollections(db);

            } else if (copyBuffer.hasViews()) {

                // Views travel in the second argument, with null for the collection list; the
                // system-collection calls use the first argument instead.
                appWindow.pasteCollections(null, copyBuffer.views, db);

            } else if (copyBuffer.hasSystemCollections()) { //  PASTE SYSTEM COLLECTIONS

                appWindow.pasteCollections(copyBuffer.systemCollections, null, db);
            }

        } else if (src instanceof CollectionListNode) {              // PASTE COLLECTIONS

            CollectionListNode collFolder = (CollectionListNode) src;
            // Pasting onto a folder targets the folder's database, the same target as pasting onto
            // the database itself.
            DatabaseNode db = collFolder.getDatabase();

            if (!getCollectionsFolderState().paste) return;

            if (copyBuffer.hasCollections()) {
                appWindow.pasteCollections(copyBuffer.collections, null, db);
            }

        } else if (src instanceof BucketListNode) {          // PASTE COLLECTIONS OF BUCKETS

            BucketListNode bucketsFolder = (BucketListNode) src;
            DatabaseNode db = bucketsFolder.getDatabase();

            if (!getBucketsFolderState().paste) return;

            if (copyBuffer.hasBuckets()) {
                openGridFsCollections(db);
            }

        } else if (src instanceof ViewListNode) {          // PASTE VIEWS

            ViewListNode viewsFolder = (ViewListNode) src;
            DatabaseNode db = viewsFolder.getDatabase();

            if (!getViewsFolderState().paste) return;

            if (copyBuffer.hasViews()) {
                appWindow.pasteCollections(null, copyBuffer.views, db);
            }

        } else if (src instanceof SystemCollectionListNode) {          //  PASTE SYSTEM COLLECTIONS

            // The system collections folder is gated by getFunctionsFolderState, the state built
            // for SystemCollectionListNode.
            SystemCollectionListNode functionsFolder = (SystemCollectionListNode) src;
            DatabaseNode db = functionsFolder.getDatabase();

            if (!getFunctionsFolderState().paste) return;

            if (copyBuffer.hasSystemCollections()) {
                appWindow.pasteCollections(copyBuffer.systemCollections, null, db);
            }

        } else if (src instanceof CollectionNode) {     //  PASTE INDICES

            CollectionNode coll = (CollectionNode) src;

            if (!getCollectionMenuState().paste) return;

            if (copyBuffer.hasIndices()) {

                List indices = copyBuffer.indices;
                appWindow.pasteIndices(indices, coll);

                // Expands the target to show the new indices. If it was already expanded with
                // children, expandSelection instead moves the selection to its first child.
                expandSelection(false);
            } else {
                // Reached when the buffer holds collections; pasteCollectionsInto receives the
                // target collection rather than a database.
                appWindow.pasteCollectionsInto(copyBuffer.collections, coll);
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive name among the database's collections. Returns the
     * first match when names repeat, and null when none matches.
     */
    private static CollectionNode findCollection(DatabaseNode db, String name) {
        return db.getCollections().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    /** Forgets the recently used connections. */
    public void clearHistory() {
        appWindow.getController().clearRecentConnections();
    }

    /** Hides the tree so the tabs fill the window; called again, shows it. */
    public void hiddenMode() {
        appWindow.expandPane();
    }

    /**
     * Each copied bucket named B maps to the collections "B.files" and "B.chunks" in the bucket's
     * own database. A bucket is taken only when both exist, and all pairs found are pasted into db
     * in one call. Example: buckets "fs" and "img", with only "img.files" present, yield just
     * fs.files and fs.chunks. When no pair is found, nothing is called.
     */
    private void openGridFsCollections(DatabaseNode db) {
        List colls = new ArrayList<>();
        for (GridFsBucketNode b : (List<GridFsBucketNode>) copyBuffer.buckets) {
            CollectionNode files = findCollection(b.getDatabase(), b.getName() + ".files");
            CollectionNode chunks = findCollection(b.getDatabase(), b.getName() + ".chunks");
            if (files != null && chunks != null) {
                colls.add(files);
                colls.add(chunks);
            }
        }

        if (!colls.isEmpty()) {
            appWindow.pasteCollections(colls, null, db);
        }
    }

    /**
     * Checks only the first selected node's type; clearCollections decides which nodes it clears.
     */
    private void clearCollection() {
        if (getFirstSelected() instanceof CollectionNode) {
            appWindow.clearCollections();
        }
    }

    /**
     * Opens the stored functions editor and returns it, for a system collection holding stored
     * functions, a functions folder or a function. Any other selection returns null, which
     * addStoredFunction and editFunction treat as nothing to do.
     */
    public FunctionsEditor getEditorForSelection() {
        Object src = getFirstSelected();
        if (src instanceof SystemCollectionNode) {
            SystemCollectionNode sysColl = (SystemCollectionNode) src;
            if (sysColl.isStoredFunctions()) {
                return appWindow.openFunctionsEditor(sysColl);
            }
        } else if (src instanceof FunctionListNode || src instanceof FunctionNode) {
            return appWindow.openFunctionsEditor(src);
        }
        return null;
    }

    /**
     * Opens the first selected node through openItem; an empty selection does nothing.
     */
    @Override
    public void activateSelected() {

        Object src = getFirstSelected();
        if (src == null) return;

        openItem(src);
    }

    /**
     * Default action per node type. System collections are tested before plain collections because
     * their branch returns first. Collections and views follow the default open mode from
     * AppSettings, and container-like nodes expand. Indexes edit or show properties, members open
     * a shell, buckets open GridFS, and functions, users and roles open their management views.
     */
    @Override
    protected void openItem(Object src) {

        if (src == null) return;

        if (src instanceof SystemCollectionNode) {
            SystemCollectionNode sysColl = (SystemCollectionNode) src;
            if (sysColl.isStoredFunctions()) {
                appWindow.openFunctionsEditor(src);
            } else {
                if (sysColl.isUsersCollection()) {

                    // The return value indexes the three labels. 0 opens the dedicated tab and
                    // stops, 1 goes on to open the collection directly, and 2 or any other value
                    // stops without opening anything.
                    int ret = Dialogs.showRememberedChoice(tree.getShell(), "User Management", "MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it is highly recommended to use Studio 3T's dedicated Users Tab to manage your users.",
                            2, "system.users.direct_hotfix", new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL}, 0, 2);
                    if (ret == 0) {
                        appWindow.openUsersTab(sysColl.getConnection(), sysColl.getDatabaseName(), (String) null);
                        return;

                    } else if (ret != 1) return;

                } else if (sysColl.isRolesCollection()) {
                    // Same three-way choice for the roles collection, under its own choice key.
                    int ret = Dialogs.showRememberedChoice(tree.getShell(), "Role Management", "MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it is highly recommended to use Studio 3T's dedicated Roles Tab to manage your roles.",
                            2, "system.roles.direct_hotfix", new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL}, 0, 2);
                    if (ret == 0) {
                        appWindow.openRolesTab(sysColl.getConnection(), sysColl.getDatabaseName(), null);
                        return;
                    } else if (ret != 1) return;
                }

                // The default open mode picks the tab. The aggregation and SQL variants re-read
                // the selection through getSingleSelected, so with several nodes selected they
                // show a hint instead of using sysColl.
                switch (AppSettings.getInstance().getDefaultOpenMode()) {
                    case INTELLISHELL:
                        openShell(sysColl);
                        break;
                    case AGGREGATION_BUILDER:
                        openAggregationEditor();
                        break;
                    case SQL:
                        openSqlTab();
                        break;
                    default:
                        // COLLECTION_VIEW and any other mode end up here.
                        openCollectionDefault(sysColl);
                        break;
                }
            }
            return;
        }

        if (src instanceof CollectionNode) {
            CollectionNode coll = (CollectionNode) src;

            // Same open-mode switch, for plain collections.
            switch (AppSettings.getInstance().getDefaultOpenMode()) {
                case INTELLISHELL:
                    openShell(coll);
                    break;
                case AGGREGATION_BUILDER:
                    openAggregationEditor();
                    break;
                case SQL:
                    openSqlTab();
                    break;
                default:
                    openCollectionDefault(coll);
                    break;
            }
            return;
        }

        if (src instanceof ViewNode) {
            // Views use the same switch; openShell treats a ViewNode like a collection, passing
            // its database and name.
            switch (AppSettings.getInstance().getDefaultOpenMode()) {
                case INTELLISHELL:
                    openShell(src);
                    break;
                case AGGREGATION_BUILDER:
                    openAggregationEditor();
                    break;
                case SQL:
                    openSqlTab();
                    break;
                default:
                    openViewDefault((ViewNode) src);
                    break;
            }
            return;
        }

        // Structural nodes are only expanded, never collapsed, so activating an already expanded
        // folder leaves it as it is.
        if (src instanceof DatabaseNode
                || src instanceof ConnectionNode
                || src instanceof ClusterNode
                || src instanceof ContainerNode) {
            viewer.setExpandedState(src, true);
            return;
        }

        // A non-default index opens for editing. The default index only shows its properties,
        // since the index menu never offers Modify for it either.
        if (src instanceof IndexNode) {
            if (!((IndexNode) src).isDefaultIndex()) {
                appWindow.editIndex(src);
            } else {
                appWindow.showIndexProperties(src);
            }
            return;
        }

        // A replica member opens a shell aimed at that member through openShell's ServerNode
        // branch.
        if (src instanceof ServerNode) {
            openShell(src);
            return;
        }

        if (src instanceof GridFsBucketNode) {

            // A bucket opens its GridFS view; disabled buckets are ignored there.
            openCollectionSource(src);
            return;
        }

        if (src instanceof FunctionNode) {
            // editFunction works on the whole selection, not only on src.
            editFunction();
            return;
        }

        if (src instanceof UserNode) {
            appWindow.manageUsers();
            return;
        }

        if (src instanceof RoleNode) {
            appWindow.manageRoles();
        }
    }

    /** Runs the selected node's default action, as a double-click does. */
    void runSelectionAction() {
        activateSelected();
    }

    /** Opens the selected collection or view in its tab. */
    void openSelectedTarget() {
        openCollectionOrView();
    }

    /**
     * Opens a collection or view tab for the first selected node. Anything else shows a hint and
     * puts focus back on the tree so keyboard use can continue.
     */
    public void openCollectionOrView() {
        Object src = getFirstSelected();
        if (src instanceof CollectionNode) {
            openCollectionDefault((CollectionNode) src);
        } else if (src instanceof ViewNode) {
            openViewDefault((ViewNode) src);
        } else {
            Dialogs.showInfo(tree.getShell(), "Open Collection", "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    /**
     * Silently ignores null and disabled nodes; otherwise opens the tab by connection, database
     * name and collection name.
     */
    private void openCollectionDefault(CollectionNode coll) {

        if (coll == null) return;
        if (coll.isDisabled()) return;

        Connection conn = coll.getConnection();
        appWindow.openCollectionTab(conn, coll.getDatabaseName(), coll.getName());
    }

    /**
     * For a selected CollectionNode that is not disabled, opens its tab through
     * openCollectionTabWithPageSize; any other selection is ignored.
     */
    final void editConnection() {

        Object src = getFirstSelected();
        if (src instanceof CollectionNode) {
            CollectionNode coll = (CollectionNode) src;

            if (coll.isDisabled()) return;

            Connection conn = coll.getConnection();
            appWindow.openCollectionTabWithPageSize(conn, coll.getDatabaseName(), coll.getName());
        }
    }

    public void openViewSelection() {
        Object src = getFirstSelected();
        if (src instanceof ViewNode) {
            openViewDefault((ViewNode) src);
        }
    }

    /**
     * Passes getViewName rather than getName as the tab's collection argument.
     */
    private void openViewDefault(ViewNode view) {

        if (view == null) return;
        if (view.isDisabled()) return;

        Connection conn = view.getConnection();
        appWindow.openCollectionTab(conn, view.getDatabaseName(), view.getViewName());
    }

    /**
     * View counterpart of editConnection: opens the selected, enabled view with a custom page
     * size.
     */
    final void updateView() {

        Object src = getFirstSelected();

        if (src instanceof ViewNode) {

            ViewNode view = (ViewNode) src;

            if (view.isDisabled()) return;

            Connection conn = view.getConnection();
            appWindow.openCollectionTabWithPageSize(conn, view.getDatabaseName(), view.getViewName());

        }
    }

    /**
     * Resolves the selection to a target, from most to least specific. A single collection or
     * index gives connection, database and collection. A single database, or a node bound to one,
     * gives connection and database. Any other single DataContext gives the connection only. With
     * several nodes selected every step fails, so null is returned. Example: selecting database
     * "shop" returns (conn, "shop", null).
     */
    public CollectionTarget getSelectedDescriptor() {
        // toTarget gets views false here, so a single view does not count as a collection target
        // and falls through to the later steps.
        CollectionTarget dd = getSingleTarget();
        if (dd != null) return dd;

        Pair p = getDatabaseConnectionPair();
        if (p != null) {
            return new CollectionTarget((Connection) p.getFirst(), (String) p.getSecond(), null);
        }

        Object src = getSingleSelected();
        if (src instanceof DataContext) {
            return new CollectionTarget(((DataContext) src).getConnection(), null, null);
        }

        return null;
    }

    /**
     * Groups the selected collections, views and index owners by connection and keeps only the
     * connection met first in selection order. Example: collections a and b on conn1 and c on
     * conn2 give Pair(conn1, [(db, a), (db, b)]), and c is dropped. An empty target list returns
     * null.
     */
    public Pair getCopyGroups() {

        List<CollectionTarget> targets = getTargetsList();
        Map<Connection, List<CollectionTarget>> targetMap = targets.stream()
                .collect(Collectors.groupingBy(target -> (Connection) target.connection));

        return targets.stream()
                .map(target -> (Connection) target.connection)
                .distinct()
                .findFirst()
                .map(c -> {
                    // The connection came from the same target list, so targetMap.get(c) is never
                    // null here. Each target becomes a (database, collection) pair.
                    List dc = targetMap.get(c).stream().map(d -> new Pair((String) d.database, (String) d.collection)).collect(Collectors.toList());
                    return new Pair(c, dc);
                })
                .orElse(null);
    }

    /**
     * Single selection only, with views excluded.
     */
    private CollectionTarget getSingleTarget() {
        return toTarget(getSingleSelected(), false);
    }

    /**
     * Keeps the selection order and skips nodes that are not collections, views or indexes.
     */
    private List<CollectionTarget> getTargetsList() {
        Object[] selectedNodes = getSelectedData();

        List<CollectionTarget> list = new ArrayList<>();
        for (Object selectedNode : selectedNodes) {
            CollectionTarget targetNode = toTarget(selectedNode, true);
            if (targetNode != null) {
                list.add(targetNode);
            }
        }

        return list;
    }

    /**
     * An IndexNode maps to the collection it belongs to, so a selected index stands for its
     * collection. A ViewNode counts only when views is true.
     */
    private CollectionTarget toTarget(Object data, boolean views) {
        if ((data instanceof CollectionNode) || (views && (data instanceof ViewNode))) {
            return new CollectionTarget(((SelectableNode) data).getConnection(), ((SelectableNode) data).getDatabaseName(), ((SelectableNode) data).getName());
        } else if (data instanceof IndexNode) {
            return new CollectionTarget(((IndexNode) data).getConnection(), ((IndexNode) data).getDatabaseName(), ((IndexNode) data).getCollectionName());
        }
        return null;
    }

    /**
     * Returns a target only for a single selected ViewNode, built from its getName; returns null
     * otherwise.
     */
    private CollectionTarget getCollectionTarget() {
        Object src = getSingleSelected();
        if (src instanceof ViewNode) {
            return new CollectionTarget(((ViewNode) src).getConnection(), ((ViewNode) src).getDatabaseName(), ((ViewNode) src).getName());
        }
        return null;
    }

    /**
     * Connection and database name for a single DatabaseNode, or for a DatabaseBoundNode through
     * its database. Returns null otherwise, including when a bound node has no database.
     */
    private Pair getDatabaseConnectionPair() {
        Object src = getSingleSelected();
        DatabaseNode db = null;
        if (src instanceof DatabaseNode) {
            db = (DatabaseNode) src;

        } else if (src instanceof DatabaseBoundNode) {
            db = ((DatabaseBoundNode) src).getDatabase();
        }

        if (db != null) {
            return new Pair(db.getConnection(), db.getName());
        }
        return null;
    }

    public void reloadConnections() {

        appWindow.chooseImportTask();
    }

    /**
     * Builds export sources from the selection and opens the export wizard. The whole export is
     * refused with an error if any node is a replica member or cluster node, or if any node's
     * connection is not saved in ConnectionManager. When no selected node yields a source, the
     * wizard starts empty and the user picks sources there; otherwise it starts with the selected
     * ones.
     */
    public void exportSelection() {

        List fromSources = new ArrayList<>();

        for (TreeItem selected : getSelectedItems()) {

            if (selected.getData() instanceof ServerNode || selected.getData() instanceof ClusterNode) {
                Dialogs.showError(getParent().getShell(), "Invalid export source", "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. ");
                return;
            }

            // Looked up by the connection config's id; one unsaved connection stops the loop, and
            // nothing is exported.
            if (ConnectionManager.getInstance().findById(getConnectionConfig(selected.getData()).getId()) == null) {
                Dialogs.showError(getParent().getShell(), "Failed to retrieve connection", "This connection is not saved in the connection manager.");
                return;
            }

            // fromNode can return null for a node that is not exportable; such nodes are skipped
            // without a message.
            ExportSource fromSource = ExportSources.fromNode(selected.getData());
            if (fromSource != null) {
                fromSources.add(fromSource);
            }
        }

        List sourcesToExport;
        ExportOptions opts;
        if (fromSources.isEmpty()) {
            NewExportModel result = new NewExportModel();
            ExportWizardDialog d = new ExportWizardDialog(getControl().getShell(), result);
            // Any return other than 0, JFace's OK, means the wizard was cancelled.
            if (d.open() != 0) return;
            sourcesToExport = result.getSources();
            opts = result.getOptions();

        } else {

            SourceExportModel result = new SourceExportModel(fromSources);
            ExportWizardDialog d = new ExportWizardDialog(getControl().getShell(), result);
            if (d.open() != 0) return;
            // With preselected sources, the list built above is exported and only the options come
            // from the wizard model.
            sourcesToExport = fromSources;
            opts = result.getOptions();
        }

        // The persistence id is passed as the export's origin string.
        appWindow.startExport(sourcesToExport, opts, "OpenConnectionsTree");
    }

    /**
     * Returns the list stored under key, creating and storing an empty ArrayList on first use so
     * later calls for the same key share it.
     */
    private List getOrCreateList(String key, HashMap map) {
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }

        return list;
    }

    /**
     * Replaces the map's entry for the database's name with a fresh list of names: collections,
     * then views, then buckets, then system collections, each in folder order. A database whose
     * nodes or folders are not loaded yet causes an IllegalStateException asking the user to
     * refresh or expand it first.
     */
    private void fillCollectionNames(DatabaseNode db, HashMap map) throws IllegalStateException {

        if (!db.isLoaded() || !db.isChildrenLoaded() || !db.isFoldersLoaded() || !db.isFoldersLoaded()) {
            throw new IllegalStateException("Please refresh or expand database '" + db.getName() + "' @ " + db.getAddress() + " first\nin order to read in the database's collections.");
        }

        // Removing and then putting discards any older list for the same database name, so names
        // from an earlier call do not pile up.
        map.remove(db.getName());
        List list = new ArrayList();
        map.put(db.getName(), list);

        for (CollectionNode coll : (List<CollectionNode>) db.getCollectionsFolder().getChildren()) {
            list.add(coll.getName());
        }

        for (ViewNode view : (List<ViewNode>) db.getViewsFolder().getChildren()) {
            list.add(view.getName());
        }

        for (GridFsBucketNode bucket : (List<GridFsBucketNode>) db.getBucketsFolder().getChildren()) {
            list.add(bucket.getName());
        }

        for (SystemCollectionNode sysColl : (List<SystemCollectionNode>) db.getSystemCollectionsFolder().getChildren()) {
            list.add(sysColl.getName());
        }
    }

    /**
     * Opens the GridFS view of the first selected node, if that node has one.
     */
    public void openSelectedSource() {
        Object next = getFirstSelected();
        if (next == null) return;

        openCollectionSource(next);
    }

    /**
     * A collection opens a GridFS view only when it backs a bucket, and uses the bucket name
     * rather than the collection name. A bucket node opens by its own name. Disabled nodes and
     * every other type are ignored.
     */
    private void openCollectionSource(Object src) {

        if (src instanceof CollectionNode) {
            CollectionNode collNode = (CollectionNode) src;
            if (collNode.isDisabled()) return;

            Connection conn = collNode.getConnection();

            if (collNode.isGridFsBucket()) {
                appWindow.openGridFsView(conn, collNode.getDatabaseName(), collNode.getBucketName());
            }

        } else if (src instanceof GridFsBucketNode) {
            GridFsBucketNode bucket = (GridFsBucketNode) src;
            if (bucket.isDisabled()) return;

            appWindow.openGridFsView(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
        }
    }

    /**
     * Single selection only: with two collections selected, the hint is shown instead. The editor
     * opens in the layout's active container.
     */
    public void openAggregationEditor() {

        Object src = getSingleSelected();
        if (src instanceof CollectionNode || src instanceof ViewNode) {

            SelectableNode coll = (SelectableNode) src;
            if (coll.isDisabled()) return;

            Connection conn = coll.getConnection();

            appWindow.openAggregationEditor(appWindow.getLayoutManager().getActiveContainer(), conn, coll.getDatabaseName(), coll.getName());

        } else {
            Dialogs.showInfo(tree.getShell(), "Aggregation Editor", "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    /**
     * Same list as getOpenConnections, typed as List<Connection>.
     */
    public List<Connection> getConnections() {
        return getOpenConnections();
    }

    /** Selects and shows the node of the open connection. */
    public void selectConnection(Connection connection) {
        // Matches by identity on the Connection object and does not stop at the first hit, so if
        // two top-level nodes shared a connection, the last one would end up selected. Passing
        // true to setSelection reveals the node.
        for (TreeItem item : getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode && ((ConnectionNode) item.getData()).getConnection() == connection) {
                viewer.setSelection(new StructuredSelection(item.getData()), true);
            }
        }
    }

    /**
     * Rebuilt from the tree's top-level items on each call, in tree order; items whose data is not
     * a ConnectionNode are skipped.
     */
    public List getOpenConnections() {

        TreeItem[] items = getTree().getItems();

        List list = new ArrayList();
        for (TreeItem item : items) {
            Object data = item.getData();
            if (data instanceof ConnectionNode) {
                list.add(((ConnectionNode) data).getConnection());
            }
        }

        return list;
    }

    /**
     * Opens an aggregation editor on the query's collection and loads a pipeline equivalent to the
     * query. Stages are added in the order match, sort, skip, limit, project. $match is always
     * present, even for an empty filter; the others appear only when set, meaning non-empty or
     * above zero. Example: filter {a: 1} with limit 10 gives [{"$match": {"a": 1}}, {"$limit":
     * 10}].
     */
    public void copyQueryToAggregation(QueryPlan conn) {

        AggregationBuilder aggr = appWindow.openAggregationEditor(appWindow.getLayoutManager().getActiveContainer(), conn.getConnection(), conn.getDatabaseName(), conn.getCollectionName());
        // Nothing is loaded when no editor could be opened.
        if (aggr == null) return;

        try {
            List<org.bson.Document> stages = new ArrayList<>();
            stages.add(new org.bson.Document("$match", conn.getFilter()));
            if (!conn.getSort().isEmpty()) stages.add(new org.bson.Document("$sort", conn.getSort()));
            if (conn.getSkip() > 0) stages.add(new org.bson.Document("$skip", conn.getSkip()));
            if (conn.getLimit() > 0) stages.add(new org.bson.Document("$limit", conn.getLimit()));
            if (!conn.getProjection().isEmpty()) stages.add(new org.bson.Document("$project", conn.getProjection()));
            // The stage list is wrapped under key "p" so toJson can write it. The two regexes then
            // strip the leading {"p":  and the final brace, leaving only the JSON array text.
            aggr.loadPipelineText(new org.bson.Document("p", stages).toJson().replaceFirst("^\\{\"p\": ", "").replaceFirst("}$", ""));
        } catch (Exception e) {
            // Any failure while building or loading the pipeline is only logged; the editor stays
            // open with whatever it already held.
            Logger.error(e, "Cannot copy query to Aggregation Editor: ");
        }
    }

    /**
     * Opens a map-reduce tab for a database, a folder (through its database) or a collection,
     * which also fills in the collection name. Other selections show a hint and refocus the tree.
     * The three trailing nulls leave the remaining arguments unset.
     */
    public void openMapReduce() {
        Object src = getFirstSelected();

        String coll = null;
        DatabaseNode db;

        if (src instanceof DatabaseNode) {
            db = (DatabaseNode) src;

        } else if (src instanceof ContainerNode) {
            db = ((ContainerNode) src).getDatabase();

        } else if (src instanceof CollectionNode) {

            coll = ((CollectionNode) src).getName();
            db = ((CollectionNode) src).getDatabase();

        } else {
            Dialogs.showInfo(tree.getShell(), "Map-Reduce Tab", "Please select a database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }

        appWindow.openMapReduce(appWindow.getLayoutManager().getActiveContainer(), db.getConnection(), db.getName(), coll, null, null, null);
    }

    /**
     * Only an empty selection gets the hint; a non-DataContext node is passed on, and openShell
     * silently ignores it.
     */
    public void openIntelliShell() {
        Object src = getFirstSelected();
        if (src == null) {
            Dialogs.showInfo(tree.getShell(), "IntelliShell", "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }

        openShell(src);
    }

    /**
     * Works out the database, the collection and, for replica members, a specific member from the
     * node, then opens the shell. The collection name defaults to an empty string, not null, while
     * db stays null for node types not listed.
     */
    private void openShell(Object src) {

        if (!(src instanceof DataContext)) return;

        String db = null;
        ConnectionEntry target = null;
        String coll = "";

        DataContext dataCtx = (DataContext) src;
        Connection conn = dataCtx.getConnection();

        if (src instanceof CollectionNode) {
            CollectionNode collNode = (CollectionNode) src;
            db = collNode.getDatabaseName();
            coll = dataCtx.getName();

        } else if (src instanceof ViewNode) {
            ViewNode view = (ViewNode) src;
            db = view.getDatabaseName();
            coll = dataCtx.getName();

        } else if (src instanceof DatabaseNode) {
            db = dataCtx.getName();

        } else if (src instanceof ConnectionNode) {
            // Prefers a database named "test" when the connection lists it, else the first listed
            // database, else none. Example: databases [admin, shop] without test give "admin".
            ConnectionNode cc = (ConnectionNode) src;

            // prefer the "test" database, else the first one
            db = "test";
            if (cc.findDatabase(db) == null) {
                List databases = cc.getDatabases();

                if (!databases.isEmpty()) {
                    db = ((DatabaseNode) databases.get(0)).getName();
                } else {
                    db = null;
                }
            }
        } else if (src instanceof ServerNode) {
            ServerNode rsn = (ServerNode) src;
            // The member address makes the shell connect to this one member instead of the whole
            // connection.
            target = rsn.getMemberAddress();
            Logger.debug("Opening IntelliShell to replica member {0}", target);

            // The member node's grandparent is taken to be the ConnectionNode, so the cast depends
            // on members sitting exactly two levels below it.
            ConnectionNode cc = (ConnectionNode) rsn.getParentNode().getParentNode();

            db = "test";
            if (cc.findDatabase(db) == null) {
                List databases = cc.getDatabases();

                if (!databases.isEmpty()) {
                    db = ((DatabaseNode) databases.get(0)).getName();
                } else {
                    db = null;
                }
            }

        } else if (src instanceof ContainerNode) {
            ContainerNode sysColl = (ContainerNode) src;
            db = sysColl.getDatabaseName();

        } else if (src instanceof IndexNode) {
            IndexNode index = (IndexNode) src;
            // An index without a database gives a null db rather than an exception.
            db = index.getDatabase() != null ? index.getDatabase().getName() : null;

        } else if (src instanceof GridFsBucketNode) {

            db = ((GridFsBucketNode) src).getDatabaseName();
        } else if (src instanceof FunctionNode) {

            db = ((FunctionNode) src).getDatabaseName();
        } else if (src instanceof UserNode) {

            db = ((UserNode) src).getDatabaseName();
        } else if (src instanceof RoleNode) {

            db = ((RoleNode) src).getDatabaseName();
        }

        // target is assigned inside a branch, so it is not effectively final; this copy lets the
        // lambda capture it. The member supplier is passed only when a member was chosen, with
        // null meaning the whole connection. The color supplier ties the tab to the node's color,
        // and the result and error callbacks do nothing.
        ConnectionEntry member = target;
        appWindow.openIntelliShell(appWindow.getLayoutManager(), conn, db, coll, (member != null) ? () -> member : null, dataCtx::getColor, (Consumer<IntelliShellTab>) result -> {
            // do nothing more
        }, (Consumer<Exception>) exceptionThrown -> {
        });
    }

    /**
     * A collection or view gives connection, database and collection; a folder or a database gives
     * connection and database only. Disabled collections and views are ignored. Any other
     * selection, or more than one node, shows a hint.
     */
    public void openSqlTab() {

        Object src = getSingleSelected();

        // Open SQL tab on a collection or view
        if (src instanceof CollectionNode || src instanceof ViewNode) {
            SelectableNode coll = (SelectableNode) src;
            if (coll.isDisabled()) return;

            appWindow.openSqlTab(appWindow.getLayoutManager().getActiveContainer(), coll.getConnection(), coll.getDatabaseName(), coll.getName());

        } else
            // Open SQL tab on a database folder
            if (src instanceof ContainerNode) {
                ContainerNode sysColl = (ContainerNode) src;
                appWindow.openSqlTab(appWindow.getLayoutManager().getActiveContainer(), sysColl.getConnection(), sysColl.getDatabaseName(), null);

            } else
                // Open SQL tab on a database
                if (src instanceof DatabaseNode) {
                    DatabaseNode db = (DatabaseNode) src;
                    appWindow.openSqlTab(appWindow.getLayoutManager().getActiveContainer(), db.getConnection(), db.getName(), null);

                } else {

                    Dialogs.showInfo(tree.getShell(), "SQL Tab", "Please select a database, collection, or view in the connection tree in the left-hand pane.");
                    tree.setFocus();
                }
    }

    /**
     * Rebuilds the toolbar from a new ToolbarState, then refreshes the window's action states for
     * the current selection.
     */
    public void refreshAndUpdate() {

        appWindow.updateToolbar(appWindow.getToolbar(), new ToolbarState());
        if (ArrayUtil.isEmpty(getSelectedData())) {
            appWindow.updateActions();
        } else {
            appWindow.updateActions();
        }
    }

    /**
     * True only when the selection is non-empty and every node is a DataContext on one Connection
     * object, compared by identity. In addition, no node may be an IndexNode and no SelectableNode
     * may be disabled. It feeds exportData in most node menus. Example: two collections on one
     * connection give true; adding an index, or a collection on another connection, gives false.
     */
    private boolean isWritableSelection() {

        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) return false;

        Connection con = null;
        for (Object object : objects) {

            if (!(object instanceof DataContext)) return false;
            DataContext node = (DataContext) object;
            if (con == null) {
                con = node.getConnection();
            }

            if (con != node.getConnection()) return false;

            // An index node or a disabled collection or view makes the whole selection false.
            if (node instanceof IndexNode) {
                return false;
            } else if (node instanceof SelectableNode && ((SelectableNode) node).isDisabled()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the MenuState for the first selected node's type, or an all-false state for unknown
     * types and an empty selection. System-collection types are tested before the collection types
     * so the more specific state is used. copyNames and the refresh shortcut use it.
     */
    public MenuState getSelectionState() {

        MenuState menuState = new MenuState();

        Object src = getFirstSelected();
        if (src instanceof ConnectionNode) {

            menuState = getServerMenuState();

        } else if (src instanceof DatabaseNode) {

            menuState = getDatabaseMenuState();

        } else if (src instanceof SystemCollectionListNode) {

            menuState = getFunctionsFolderState();

        } else if (src instanceof SystemCollectionNode) {

            menuState = getSystemCollectionMenuState();

        } else if (src instanceof CollectionListNode) {

            menuState = getCollectionsFolderState();

        } else if (src instanceof CollectionNode) {

            menuState = getCollectionMenuState();

        } else if (src instanceof IndexNode) {

            menuState = getIndexMenuState();

        } else if (src instanceof BucketListNode) {

            menuState = getBucketsFolderState();

        } else if (src instanceof GridFsBucketNode) {

            menuState = getBucketMenuState();

        } else if (src instanceof ViewListNode) {

            menuState = getViewsFolderState();

        } else if (src instanceof ViewNode) {

            menuState = getViewMenuState();

        } else if (src instanceof ServerNode) {

            menuState = getReplicaMemberState();

        } else if (src instanceof FunctionListNode) {

            menuState = getStoredFunctionsFolderState();

        } else if (src instanceof FunctionNode) {

            menuState = getFunctionState();

        } else if (src instanceof UserListNode) {

            menuState = getUsersFolderState();

        } else if (src instanceof UserNode) {

            menuState = getUserState();

        } else if (src instanceof RoleListNode) {

            menuState = getRolesFolderState();

        } else if (src instanceof RoleNode) {

            menuState = getRoleState();

        }
        return menuState;
    }

    /**
     * Flags for a selection of databases. Any IndexNode in the selection, or no database at all,
     * yields an all-false state, and other non-database nodes clear isDbOnly, which disables
     * nearly everything. Most actions need one database on one connection; drop allows several
     * databases on one connection, and copyName needs only that nothing but databases is selected.
     * Example: two databases of one connection give drop, copyName and multiple.
     */
    public MenuState getDatabaseMenuState() {

        MenuState menuState = new MenuState();

        List groups = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        // Ends up as the connection of the last DataContext in the selection; it is read only for
        // addView.
        Connection conn = null;
        for (Object item : items) {
            if (item instanceof DataContext) {
                DataContext node = (DataContext) item;
                conn = node.getConnection();
            }
        }

        boolean connOK = allSameConnection(items);
        boolean isDbOnly = true;

        for (Object item : items) {
            if (item instanceof DatabaseNode) {
                DatabaseNode group = (DatabaseNode) item;
                groups.add(group);

                // One database with pending operations is enough to set the flag; the menu then
                // greys out most items.
                if (group.hasPendingOperations()) {
                    menuState.pendingOperations = true;
                }
            } else {
                if (item instanceof IndexNode) {
                    return menuState;
                }

                isDbOnly = false;
            }
        }

        // not allowed if no groups
        if (groups.isEmpty()) return menuState;

        menuState.openIntelliShell = connOK && isDbOnly && groups.size() == 1;
        menuState.openSql = connOK && isDbOnly && groups.size() == 1;
        menuState.copy = connOK && isDbOnly && groups.size() == 1;
        menuState.copyName = isDbOnly;
        // Paste needs a non-empty buffer holding no indices, since indices can only be pasted onto
        // a collection.
        menuState.paste = connOK && isDbOnly && groups.size() == 1
                && !copyBuffer.isEmpty() && copyBuffer.indices.isEmpty();
        menuState.exportData = isWritableSelection();
        menuState.importData = connOK && isDbOnly && groups.size() == 1;
        menuState.drop = connOK && isDbOnly;
        menuState.add = connOK && isDbOnly && groups.size() == 1;
        // The && short-circuit reads conn only when add is true, which means exactly one database
        // is selected. Views need server 3.3 or later.
        menuState.addView = menuState.add && conn.isAtLeast(ServerVersion.of(3, 3));
        // The chained assignment gives both flags the same value.
        menuState.manageRoles = menuState.manageUsers = connOK && isDbOnly && groups.size() == 1;
        menuState.storedFunctions = connOK && isDbOnly && groups.size() == 1;
        menuState.dbStats = connOK && isDbOnly && groups.size() == 1;
        menuState.collectionStats = connOK && isDbOnly && groups.size() == 1;
        menuState.currentOperations = connOK && isDbOnly && groups.size() == 1;
        menuState.serverInfo = connOK && isDbOnly && groups.size() == 1;
        menuState.compare = connOK && isDbOnly && groups.size() == 1;
        menuState.refreshItem = connOK && isDbOnly && groups.size() == 1;
        menuState.multiple = groups.size() > 1;

        return menuState;
    }

    /**
     * Builds the database context menu in a fixed order, adding an item only where its flag is
     * true. Items that change the database are still shown while operations are pending, but
     * disabled.
     */
    private void showDatabaseMenu(final Menu menu) {

        MenuState menuState = getDatabaseMenuState();

        if (menuState.openIntelliShell) {

            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open Inte&lliShell");
            item.setImage(IconPaths.getImage(IconNames.IntelliShell));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new DbOpenShellAction(this));
        }

        if (menuState.openSql) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open SQL");
            item.setImage(IconPaths.getImage(IconNames.SQL));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_SQL);
            item.addSelectionListener(new DbOpenSqlAction(this));
        }

        // One separator follows the open items, only when at least one of them was added.
        if (menuState.openIntelliShell || menuState.openSql) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        // ***** Copy *****

        if (menuState.copy) {
            ExtendedMenuItem copyCollections = new ExtendedMenuItem(menu, SWT.NONE);
            copyCollections.applyDefaults();
            copyCollections.setText("&Copy All Collections/Views/Buckets");
            ShortcutHelper.bindAccelerator(copyCollections, MAIN_MENU_DATABASE_COPY_COLLECTIONS);
            // Shown but disabled while the database has pending operations, the same guard
            // copyDatabaseCollections applies.
            copyCollections.setEnabled(!menuState.pendingOperations);
            copyCollections.addSelectionListener(new DbCopyAllAction(this));
        }

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new DbCopyNameAction(this));
        }

        // ***** Paste *****

        if (menuState.paste) {
            ExtendedMenuItem pasteCollections = new ExtendedMenuItem(menu, SWT.NONE);
            pasteCollections.applyDefaults();
            // The label names what the buffer holds, through its toString.
            pasteCollections.setText("&Paste " + copyBuffer.toString());
            ShortcutHelper.bindAccelerator(pasteCollections, MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            // Always true here, since the paste flag already required a non-empty buffer.
            pasteCollections.setEnabled(!copyBuffer.isEmpty());
            pasteCollections.addSelectionListener(new DbPasteAction(this));
        }

        // ***** Export *****

        if (menuState.exportData) {
            ExtendedMenuItem exportCollections = new ExtendedMenuItem(menu, SWT.NONE);
            exportCollections.applyDefaults();
            exportCollections.setText("&Export Collections...");
            exportCollections.addSelectionListener(new DbExportAction(this));
        }

        // ***** Import *****

        if (menuState.importData) {
            ExtendedMenuItem importCollections = new ExtendedMenuItem(menu, SWT.NONE);
            importCollections.applyDefaults();
            importCollections.setText("&Import Collections...");
            importCollections.setEnabled(!menuState.pendingOperations);
            importCollections.addSelectionListener(new DbImportAction(this));
        }

        // Adds the SQL migration submenu when import or export is allowed, with a separator before
        // it.
        addMigrationMenu(menu, menuState, true, false);

        if (menuState.drop) {

            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.applyDefaults();
            // The label's number follows menuState.multiple.
            drop.setText("&Drop " + TextUtil.pluralize("Database", !menuState.multiple));
            drop.setEnabled(!menuState.pendingOperations);

            ShortcutHelper.bindAccelerator(drop, MAIN_MENU_DATABASE_DROP);
            drop.addSelectionListener(new DbDropAction(this));
        }

        if (menuState.add) {

            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem addCollection = new ExtendedMenuItem(menu, SWT.PUSH);
            addCollection.applyDefaults();
            addCollection.setText("Add &Collection...");
            addCollection.setEnabled(!menuState.pendingOperations);
            addCollection.addSelectionListener(new DbAddCollectionAction(this));

            if (menuState.addView) {
                ExtendedMenuItem addView = new ExtendedMenuItem(menu, SWT.PUSH);
                addView.applyDefaults();
                addView.setText("Add &View...");
                addView.setEnabled(!menuState.pendingOperations);
                addView.addSelectionListener(new DbAddViewAction(this));
            }

            ExtendedMenuItem addBucket = new ExtendedMenuItem(menu, SWT.PUSH);
            addBucket.applyDefaults();
            addBucket.setText("Add GridFS &Bucket...");
            addBucket.setEnabled(!menuState.pendingOperations);
            addBucket.addSelectionListener(new DbAddBucketAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.manageUsers) {
            ExtendedMenuItem users = new ExtendedMenuItem(menu, SWT.PUSH);
            users.applyDefaults();
            users.setText("Manage &Users");
            users.addSelectionListener(new DbManageUsersAction(this));
        }

        if (menuState.manageRoles) {
            ExtendedMenuItem roles = new ExtendedMenuItem(menu, SWT.PUSH);
            roles.applyDefaults();
            roles.setText("Ma&nage Roles");
            roles.setEnabled(!menuState.pendingOperations);
            roles.addSelectionListener(new DbManageRolesAction(this));
        }

        if (menuState.storedFunctions) {
            ExtendedMenuItem roles = new ExtendedMenuItem(menu, SWT.PUSH);
            roles.applyDefaults();
            roles.setText("Add / Edit Stored Functions");
            roles.addSelectionListener(new DbStoredFunctionsAction(this));
            roles.setEnabled(!menuState.pendingOperations);

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.dbStats) {
            ExtendedMenuItem dbStatistics = new ExtendedMenuItem(menu, SWT.PUSH);
            dbStatistics.setText("D&B Statistics");
            dbStatistics.applyDefaults();
            dbStatistics.setEnabled(!menuState.pendingOperations);
            dbStatistics.addSelectionListener(new DbStatsAction(this));
        }

        if (menuState.collectionStats) {
            ExtendedMenuItem collStatistics = new ExtendedMenuItem(menu, SWT.PUSH);
            collStatistics.setText("Collection S&tatistics");
            collStatistics.applyDefaults();
            collStatistics.setEnabled(!menuState.pendingOperations);
            collStatistics.addSelectionListener(new DbCollectionStatsAction(this));
        }

        if (menuState.currentOperations) {
            ExtendedMenuItem operations = new ExtendedMenuItem(menu, SWT.PUSH);
            operations.setText("Current &Operations");
            operations.applyDefaults();
            operations.setEnabled(!menuState.pendingOperations);
            operations.addSelectionListener(new DbCurrentOpsAction(this));
        }

        // Server info uses the first selected node's connection.
        if (menuState.serverInfo) {
            addServerInfoMenu(menu);
            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.compare) {
            ExtendedMenuItem compare = new ExtendedMenuItem(menu, SWT.PUSH);
            compare.setText("Co&mpare To...");
            compare.setImage(IconPaths.getImage(IconNames.DCS));
            compare.addSelectionListener(new DbCompareAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.refreshItem) {

            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new DbRefreshAction(this));

        }
    }

    /**
     * Flags for a selection of collections. An IndexNode anywhere yields an all-false state;
     * system collections and other nodes are not counted and clear isColl, which disables almost
     * everything. Most actions need one collection, and copy needs all collections in one
     * database. Drop, clear, compare and mask allow several on one connection. Example: three
     * collections of one database give copy, copyName, drop, clear, compare and mask, with
     * multiple set.
     */
    public MenuState getCollectionMenuState() {

        MenuState menuState = new MenuState();
        List colls = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        // Connection of the last DataContext; the null check below keeps conn.isAtLeast from being
        // reached without one.
        Connection conn = null;
        for (Object item : items) {
            if (item instanceof DataContext) {
                DataContext node = (DataContext) item;
                conn = node.getConnection();
            }
        }

        boolean conSame = allSameConnection(items);
        // Same database is checked only when the connection is shared, since dbSame already
        // requires conSame.
        boolean dbSame = conSame && allSameDatabase(items);
        boolean isColl = true;
        for (Object item : items) {
            // System collections are tested first so they are not counted as plain collections.
            if (item instanceof SystemCollectionNode) {

                isColl = false;

            } else if (item instanceof CollectionNode) {

                CollectionNode cn = (CollectionNode) item;
                colls.add(cn);

            } else {

                if (item instanceof IndexNode) {
                    return menuState;

                } else {
                    isColl = false;
                }
            }
        }

        if (colls.isEmpty()) return menuState;
        if (conn == null) return menuState;

        menuState.openIntelliShell = conSame && isColl && colls.size() == 1;
        menuState.open = conSame && isColl && colls.size() == 1;
        menuState.openSql = menuState.open;
        menuState.openAggregation = menuState.open;
        menuState.openMapReduce = menuState.open;
        menuState.rename = conSame && isColl && colls.size() == 1;
        menuState.duplicate = conSame && isColl && colls.size() == 1;
        // Only a single collection that backs a GridFS bucket offers the GridFS view.
        menuState.openGridFs = menuState.open && ((CollectionNode) colls.get(0)).isGridFsBucket();
        menuState.copy = dbSame && isColl;
        menuState.copyName = isColl;
        menuState.exportData = isWritableSelection();
        menuState.importData = conSame && isColl && colls.size() == 1;
        menuState.drop = menuState.clear = conSame && isColl;
        menuState.addIndex = conSame && isColl && colls.size() == 1;
        // Offered only when the collection reports validator support.
        menuState.editValidator = conSame && isColl && colls.size() == 1
                && ((CollectionNode) colls.get(0)).supportsValidator();
        menuState.addView = conSame && isColl && colls.size() == 1
                && conn.isAtLeast(ServerVersion.of(3, 3));
        menuState.collectionStats = conSame && isColl && colls.size() == 1;
        menuState.currentOperations = conSame && isColl && colls.size() == 1;
        menuState.serverInfo = conSame && isColl && colls.size() == 1;
        menuState.compare = conSame && isColl;
        menuState.analyzeSchema = conSame && isColl && colls.size() == 1;
        menuState.reschema = conSame && isColl && colls.size() == 1;
        menuState.refreshCollection = conSame && isColl && colls.size() == 1;
        menuState.collectionStats = conSame && isColl && colls.size() == 1;
        menuState.serverInfo = conSame && isColl && colls.size() == 1;
        menuState.multiple = colls.size() > 1;
        menuState.mask = isColl && conSame;

        // only collections or indices may be pasted onto a collection
        boolean pasteable = !copyBuffer.hasRoot() && !copyBuffer.hasBuckets() && !copyBuffer.hasSystemCollections()
                && !copyBuffer.hasViews() && (copyBuffer.hasCollections() || copyBuffer.hasIndices());
        // Also requires exactly one selected collection.
        menuState.paste = !menuState.multiple && isColl && pasteable;

        return menuState;
    }

    /**
     * Builds the collection context menu. The open items come first, and the one matching the
     * default open mode carries Enter as its accelerator, the same choice openItem makes. Later
     * groups are separated only when they added something.
     */
    private void showCollectionMenu(final Menu menu) {

        MenuState menuState = getCollectionMenuState();

        if (menuState.openGridFs) {
            ExtendedMenuItem gridFSVIew = new ExtendedMenuItem(menu, SWT.NONE);
            gridFSVIew.setText("&Open GridFS View");
            gridFSVIew.applyDefaults();
            gridFSVIew.addSelectionListener(new CollOpenGridFsAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.open) {
            ExtendedMenuItem openCollectionTab = new ExtendedMenuItem(menu, SWT.NONE);
            openCollectionTab.setImage(IconPaths.getImage(IconNames.Collection));
            openCollectionTab.setText("&Open Collection Tab");
            ShortcutHelper.bindAccelerator(openCollectionTab, MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
            openCollectionTab.addSelectionListener(new CollOpenTabAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.COLLECTION_VIEW) {
                openCollectionTab.setAccelerator(SWT.CR);
            }

            // The collection tab item is always the menu's default item, whatever the open mode.
            menu.setDefaultItem(openCollectionTab);

            ExtendedMenuItem openCollectionTabWithCustomPageSize = new ExtendedMenuItem(menu, SWT.NONE);
            openCollectionTabWithCustomPageSize.applyDefaults();
            openCollectionTabWithCustomPageSize.setText("Open Collection With Custom &Page Size...");
            openCollectionTabWithCustomPageSize.addSelectionListener(new CollOpenPageSizeAction(this));

        }

        if (menuState.openIntelliShell) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open Inte&lliShell");
            item.setImage(IconPaths.getImage(IconNames.IntelliShell));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new CollOpenShellAction(this));

            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openSql) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open SQL");
            item.setImage(IconPaths.getImage(IconNames.SQL));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_SQL);
            item.addSelectionListener(new CollOpenSqlAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openAggregation) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open &Aggregation Editor");
            item.setImage(IconPaths.getImage(IconNames.Aggregation));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
            item.addSelectionListener(new CollOpenAggregationAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openMapReduce) {
            ExtendedMenuItem mapReduce = new ExtendedMenuItem(menu, SWT.PUSH);
            mapReduce.setText("Open &Map-Reduce");
            ShortcutHelper.bindAccelerator(mapReduce, MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
            mapReduce.applyDefaults();
            mapReduce.addSelectionListener(new CollOpenMapReduceAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        // ***** Export *****

        boolean separatorNeeded = false;
        if (menuState.exportData) {
            // Any item in the export, import, copy and paste group sets separatorNeeded, so one
            // separator closes the group only when the group is not empty.
            separatorNeeded = true;
            ExtendedMenuItem exportCollection = new ExtendedMenuItem(menu, SWT.NONE);
            exportCollection.applyDefaults();
            exportCollection.setText("&Export " + TextUtil.pluralize("Collection", !menuState.multiple) + "...");
            exportCollection.addSelectionListener(new CollExportAction(this));
        }

        if (menuState.importData) {
            separatorNeeded = true;
            ExtendedMenuItem importDocuments = new ExtendedMenuItem(menu, SWT.NONE);
            importDocuments.setText("&Import Data...");
            importDocuments.applyDefaults();
            importDocuments.addSelectionListener(new CollImportAction(this));
        }

        // ***** Copy Collections *****
        if (menuState.copy) {
            separatorNeeded = true;

            ExtendedMenuItem copyCollections = new ExtendedMenuItem(menu, SWT.NONE);
            copyCollections.applyDefaults();
            copyCollections.setText("&Copy " + TextUtil.pluralize("Collection", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyCollections, MAIN_MENU_COLLECTION_COPY);
            copyCollections.addSelectionListener(new CollCopyAction(this));
        }

        if (menuState.copyName) {
            separatorNeeded = true;
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new CollCopyNameAction(this));
        }

        // ***** Paste Collections *****
        if (menuState.paste) {
            separatorNeeded = true;

            ExtendedMenuItem pasteCollections = new ExtendedMenuItem(menu, SWT.NONE);
            pasteCollections.applyDefaults();
            pasteCollections.setText("&Paste " + copyBuffer.toString());
            ShortcutHelper.bindAccelerator(pasteCollections, MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            pasteCollections.addSelectionListener(new CollPasteAction(this));
        }

        if (separatorNeeded) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        addMigrationMenu(menu, menuState, false, true);

        if (menuState.rename) {
            ExtendedMenuItem rename = new ExtendedMenuItem(menu, SWT.PUSH);
            rename.setText("Rena&me Collection...");
            rename.applyDefaults();
            rename.addSelectionListener(new CollRenameAction(this));
        }

        if (menuState.duplicate) {
            ExtendedMenuItem duplicate = new ExtendedMenuItem(menu, SWT.PUSH);
            duplicate.setText("D&uplicate Collection");
            duplicate.applyDefaults();
            duplicate.addSelectionListener(new CollDuplicateAction(this));
        }

        if (menuState.clear) {
            ExtendedMenuItem clear = new ExtendedMenuItem(menu, SWT.PUSH);
            clear.setText("C&lear " + TextUtil.pluralize("Collection", !menuState.multiple));
            clear.applyDefaults();
            ShortcutHelper.bindAccelerator(clear, MAIN_MENU_COLLECTION_CLEAR);
            clear.addSelectionListener(new CollClearAction(this));
        }

        if (menuState.drop) {
            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.setText("D&rop " + TextUtil.pluralize("Collection", !menuState.multiple));
            drop.applyDefaults();
            ShortcutHelper.bindAccelerator(drop, MAIN_MENU_COLLECTION_DROP);
            drop.addSelectionListener(new CollDropAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.addIndex) {
            ExtendedMenuItem addIndex = new ExtendedMenuItem(menu, SWT.PUSH);
            addIndex.setText("Add Inde&x...");
            addIndex.applyDefaults();
            addIndex.addSelectionListener(new CollAddIndexAction(this));
        }

        if (menuState.editValidator) {

            ExtendedMenuItem addEditValidator = new ExtendedMenuItem(menu, SWT.PUSH);
            addEditValidator.setText("Add/Edit &Validator...");
            addEditValidator.applyDefaults();
            addEditValidator.addSelectionListener(new CollValidatorAction(this));
        }

        if (menuState.addView) {

            ExtendedMenuItem addViewHere = new ExtendedMenuItem(menu, SWT.PUSH);
            addViewHere.setText("Add Vie&w Here...");
            addViewHere.setImage(IconPaths.getImage(IconNames.ViewAdd));
            addViewHere.addSelectionListener(new CollAddViewAction(this));
        }

        // Unconditional separator before the masking and schema items.
        new MenuItem(menu, SWT.SEPARATOR);

        if (menuState.mask) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Mask " + TextUtil.pluralize("Collection", !menuState.multiple));
            item.setImage(IconPaths.getImage(IconNames.DataMasking));
            item.addSelectionListener(new CollMaskAction(this));
        }

        if (menuState.analyzeSchema) {
            ExtendedMenuItem schemaAnalyze = new ExtendedMenuItem(menu, SWT.PUSH);
            schemaAnalyze.setText("&Analyze Schema...");
            schemaAnalyze.setImage(IconPaths.getImage(IconNames.SchemaExplorer));
            schemaAnalyze.addSelectionListener(new CollAnalyzeSchemaAction(this));
        }

        if (menuState.reschema) {
            ExtendedMenuItem reschema = new ExtendedMenuItem(menu, SWT.PUSH);
            reschema.setText("Reschema...");
            reschema.setImage(IconPaths.getImage(IconNames.Reschema));
            reschema.addSelectionListener(new CollReschemaAction(this));
        }

        if (menuState.compare) {
            ExtendedMenuItem compare = new ExtendedMenuItem(menu, SWT.PUSH);
            compare.setText("Co&mpare To...");
            compare.setImage(IconPaths.getImage(IconNames.DCS));
            compare.addSelectionListener(new CollCompareAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.currentOperations) {
            ExtendedMenuItem operations = new ExtendedMenuItem(menu, SWT.PUSH);
            operations.setText("Current &Operations");
            operations.applyDefaults();
            operations.addSelectionListener(new CollCurrentOpsAction(this));
        }

        if (menuState.collectionStats) {
            ExtendedMenuItem dbStatistics = new ExtendedMenuItem(menu, SWT.PUSH);
            dbStatistics.setText("Collection S&tatistics");
            dbStatistics.applyDefaults();
            dbStatistics.addSelectionListener(new CollStatsAction(this));
        }

        if (menuState.serverInfo) {
            addServerInfoMenu(menu);
            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.refreshCollection) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new CollRefreshAction(this));

        }
    }

    /**
     * Flags for a selection of views. Any non-view node clears isView and disables almost
     * everything. Most actions need a single view on one connection, copy needs all views in one
     * database, and drop, clear and mask allow several. Unlike collections, there is no IndexNode
     * early return, no paste flag and no connection lookup.
     */
    public MenuState getViewMenuState() {

        MenuState menuState = new MenuState();
        List colls = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        boolean conSame = allSameConnection(items);
        boolean dbSame = conSame && allSameDatabase(items);

        boolean isView = true;
        for (Object item : items) {
            if (item instanceof ViewNode) {
                ViewNode coll = (ViewNode) item;
                colls.add(coll);
            } else {
                isView = false;
            }
        }

        if (colls.isEmpty()) return menuState;

        // Shared condition for all the single-view actions.
        boolean single = conSame && isView && colls.size() == 1;
        menuState.openIntelliShell = single;
        menuState.edit = single;
        menuState.open = single;
        menuState.openAggregation = menuState.open;
        menuState.openSql = menuState.open;
        menuState.rename = single;
        menuState.copyName = isView;
        menuState.copy = dbSame && isView;
        menuState.exportData = isWritableSelection();
        menuState.addView = single;
        menuState.drop = menuState.clear = conSame && isView;
        menuState.collectionStats = single;
        menuState.currentOperations = single;
        menuState.serverInfo = single;
        menuState.analyzeSchema = single;
        menuState.reschema = single;
        menuState.multiple = colls.size() > 1;
        menuState.mask = isView && conSame;

        return menuState;
    }

    /**
     * Builds the view context menu. The open items follow the same default open mode rule as
     * collections, with the view tab as the default item.
     */
    private void showViewMenu(final Menu menu) {

        MenuState menuState = getViewMenuState();

        if (menuState.open) {
            ExtendedMenuItem openCollectionTab = new ExtendedMenuItem(menu, SWT.NONE);
            openCollectionTab.setImage(IconPaths.getImage(IconNames.Collection));
            openCollectionTab.setText("&Open View Tab");
            ShortcutHelper.bindAccelerator(openCollectionTab, MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
            openCollectionTab.addSelectionListener(new ViewOpenTabAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.COLLECTION_VIEW) {
                openCollectionTab.setAccelerator(SWT.CR);
            }

            menu.setDefaultItem(openCollectionTab);

            ExtendedMenuItem openViewWithCustomPageSize = new ExtendedMenuItem(menu, SWT.NONE);
            openViewWithCustomPageSize.applyDefaults();
            openViewWithCustomPageSize.setText("Open &View With Custom Page Size...");
            openViewWithCustomPageSize.addSelectionListener(new ViewOpenPageSizeAction(this));
        }

        if (menuState.openIntelliShell) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open Inte&lliShell");
            item.setImage(IconPaths.getImage(IconNames.IntelliShell));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new ViewOpenShellAction(this));

            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openSql) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open SQL");
            item.setImage(IconPaths.getImage(IconNames.SQL));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_SQL);
            item.addSelectionListener(new ViewOpenSqlAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openAggregation) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open &Aggregation Editor");
            item.setImage(IconPaths.getImage(IconNames.Aggregation));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
            item.addSelectionListener(new ViewOpenAggregationAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportCollection = new ExtendedMenuItem(menu, SWT.NONE);
            exportCollection.applyDefaults();
            exportCollection.setText("&Export " + TextUtil.pluralize("View", !menuState.multiple) + "...");
            exportCollection.addSelectionListener(new ViewExportAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyCollections = new ExtendedMenuItem(menu, SWT.NONE);
            copyCollections.applyDefaults();
            copyCollections.setText("&Copy " + TextUtil.pluralize("View", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyCollections, MAIN_MENU_COLLECTION_COPY);
            copyCollections.addSelectionListener(new ViewCopyAction(this));
        }

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new ViewCopyNameAction(this));
            new MenuItem(menu, SWT.SEPARATOR);
        }

        addMigrationMenu(menu, menuState, false, true);

        if (menuState.edit) {
            ExtendedMenuItem viewCode = new ExtendedMenuItem(menu, SWT.NONE);
            viewCode.applyDefaults();
            viewCode.setText("&Edit View");
            viewCode.addSelectionListener(new ViewEditAction(this));
        }

        if (menuState.rename) {
            ExtendedMenuItem rename = new ExtendedMenuItem(menu, SWT.PUSH);
            rename.setText("Rena&me View...");
            rename.applyDefaults();
            rename.addSelectionListener(new ViewRenameAction(this));
        }

        if (menuState.drop) {
            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.setText("D&rop " + TextUtil.pluralize("View", !menuState.multiple));
            drop.applyDefaults();
            ShortcutHelper.bindAccelerator(drop, MAIN_MENU_COLLECTION_DROP);
            drop.addSelectionListener(new ViewDropAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.addView) {
            ExtendedMenuItem addViewHere = new ExtendedMenuItem(menu, SWT.PUSH);
            addViewHere.setText("Add Vie&w Here...");
            addViewHere.setImage(IconPaths.getImage(IconNames.ViewAdd));
            addViewHere.addSelectionListener(new ViewAddViewAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.mask) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Mask " + TextUtil.pluralize("View", !menuState.multiple));
            item.setImage(IconPaths.getImage(IconNames.DataMasking));
            item.addSelectionListener(new ViewMaskAction(this));
        }

        if (menuState.analyzeSchema) {
            ExtendedMenuItem schemaAnalyze = new ExtendedMenuItem(menu, SWT.PUSH);
            schemaAnalyze.setText("&Analyze Schema...");
            schemaAnalyze.setImage(IconPaths.getImage(IconNames.SchemaExplorer));
            schemaAnalyze.addSelectionListener(new ViewAnalyzeSchemaAction(this));
        }

        if (menuState.reschema) {
            ExtendedMenuItem reschema = new ExtendedMenuItem(menu, SWT.PUSH);
            reschema.setText("Reschema...");
            reschema.setImage(IconPaths.getImage(IconNames.Reschema));
            reschema.addSelectionListener(new ViewReschemaAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (menuState.currentOperations) {
            ExtendedMenuItem operations = new ExtendedMenuItem(menu, SWT.PUSH);
            operations.setText("Current &Operations");
            operations.applyDefaults();
            operations.addSelectionListener(new ViewCurrentOpsAction(this));
        }

        if (menuState.serverInfo) {
            addServerInfoMenu(menu);
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /**
     * Flags for a selection of GridFS buckets. Single-bucket actions need one bucket on one
     * connection, copy needs all buckets in one database, and drop and clear allow several on one
     * connection.
     */
    public MenuState getBucketMenuState() {

        MenuState menuState = new MenuState();
        List buckets = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        boolean conSame = allSameConnection(items);
        boolean dbSame = conSame && allSameDatabase(items);

        boolean isbucket = true;
        for (Object item : items) {
            if (item instanceof GridFsBucketNode) {
                GridFsBucketNode bucket = (GridFsBucketNode) item;
                buckets.add(bucket);
            } else {
                isbucket = false;
            }
        }

        if (buckets.isEmpty()) return menuState;

        boolean single = conSame && isbucket && buckets.size() == 1;
        menuState.openIntelliShell = single;
        menuState.openSql = single;
        menuState.openGridFs = single;
        menuState.copy = dbSame && isbucket;
        menuState.copyName = isbucket;
        menuState.paste = single && copyBuffer.hasViews();
        menuState.exportData = isWritableSelection();
        menuState.drop = menuState.clear = conSame && isbucket;
        menuState.serverInfo = single;
        menuState.multiple = buckets.size() > 1;

        return menuState;
    }

    /**
     * Builds the bucket menu; the GridFS view is always the default item and takes Enter, whatever
     * the open mode.
     */
    private void showBucketMenu(final Menu menu) {
        MenuState menuState = getBucketMenuState();

        if (menuState.openGridFs) {
            ExtendedMenuItem openGridFS = new ExtendedMenuItem(menu, SWT.NONE);
            openGridFS.applyDefaults();
            openGridFS.setText("&Open GridFS View");
            openGridFS.addSelectionListener(new BucketOpenGridFsAction(this));
            openGridFS.setAccelerator(SWT.CR);
            menu.setDefaultItem(openGridFS);
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportBucket = new ExtendedMenuItem(menu, SWT.NONE);
            exportBucket.applyDefaults();
            exportBucket.setText("&Export " + TextUtil.pluralize("Bucket", !menuState.multiple) + "...");
            exportBucket.addSelectionListener(new BucketExportAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyBucket = new ExtendedMenuItem(menu, SWT.NONE);
            copyBucket.applyDefaults();
            copyBucket.setText("&Copy " + TextUtil.pluralize("Bucket", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyBucket, MAIN_MENU_GRIDFS_COPY);
            copyBucket.addSelectionListener(new BucketCopyAction(this));
        }

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new BucketCopyNameAction(this));
            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.drop) {
            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.setText("D&rop " + TextUtil.pluralize("Bucket", !menuState.multiple));
            drop.applyDefaults();
            ShortcutHelper.bindAccelerator(drop, MAIN_MENU_GRIDFS_DROP);
            drop.addSelectionListener(new BucketDropAction(this));
            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.openIntelliShell) {

            ExtendedMenuItem openIntelliShell = new ExtendedMenuItem(menu, SWT.PUSH);
            openIntelliShell.setText("Open Inte&lliShell");
            openIntelliShell.applyDefaults();
            openIntelliShell.addSelectionListener(new BucketOpenShellAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.serverInfo) {
            addServerInfoMenu(menu);
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /**
     * Flags for a selection of system collections. An IndexNode anywhere yields an all-false
     * state, and other nodes clear isColl. Copy also requires every selected system collection to
     * be copyable, and views need server 3.3 or later.
     */
    public MenuState getSystemCollectionMenuState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List colls = new ArrayList<>();

        Connection conn = null;
        for (Object item : items) {
            if (item instanceof DataContext) {
                DataContext node = (DataContext) item;
                conn = node.getConnection();
            }
        }

        boolean conSame = allSameConnection(items);
        boolean dbSame = conSame && allSameDatabase(items);

        boolean isColl = true;
        for (Object item : items) {
            if (item instanceof SystemCollectionNode) {

                SystemCollectionNode cn = (SystemCollectionNode) item;
                colls.add(cn);

            } else {
                if (item instanceof IndexNode) {
                    return menuState;
                } else {
                    isColl = false;
                }
            }
        }

        // return if there's no system collections among selections
        if (colls.isEmpty()) return menuState;
        if (conn == null) return menuState;

        // Stops at the first non-copyable collection, since one is enough to disable copy.
        boolean allCopyable = true;
        for (SystemCollectionNode sysColl : (List<SystemCollectionNode>) colls) {
            if (!sysColl.isCopyable()) {
                allCopyable = false;
                break;
            }
        }

        boolean single = conSame && isColl && colls.size() == 1;
        menuState.openIntelliShell = single;
        menuState.addIndex = single;
        menuState.open = single;
        menuState.openSql = single;
        menuState.openAggregation = menuState.open;
        menuState.openMapReduce = menuState.open;
        menuState.copy = dbSame && isColl && allCopyable;
        menuState.copyName = isColl;
        menuState.exportData = isWritableSelection();
        menuState.importData = single;
        menuState.addView = single && conn.isAtLeast(ServerVersion.of(3, 3));
        menuState.collectionStats = single;
        menuState.currentOperations = single;
        menuState.compare = conSame && isColl;
        menuState.analyzeSchema = single;
        menuState.refreshCollection = single;
        menuState.collectionStats = single;
        menuState.serverInfo = single;
        menuState.multiple = colls.size() > 1;

        return menuState;
    }

    /**
     * Builds the system collection menu, mirroring the collection menu without rename, duplicate,
     * clear, drop or masking.
     */
    private void showSystemCollectionMenu(final Menu menu) {

        MenuState menuState = getSystemCollectionMenuState();

        if (menuState.storedFunctions) {
            ExtendedMenuItem storedFunctions = new ExtendedMenuItem(menu, SWT.NONE);
            storedFunctions.setText("Add / Edit Stored &Functions");
            storedFunctions.applyDefaults();
            storedFunctions.addSelectionListener(new SysCollStoredFunctionsAction(this));

            storedFunctions.setAccelerator(SWT.CR);
            menu.setDefaultItem(storedFunctions);

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.open) {
            ExtendedMenuItem openCollectionTab = new ExtendedMenuItem(menu, SWT.NONE);
            openCollectionTab.setImage(IconPaths.getImage(IconNames.Collection));
            openCollectionTab.setText("&Open Collection Tab");
            ShortcutHelper.bindAccelerator(openCollectionTab, MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
            openCollectionTab.addSelectionListener(new SysCollOpenTabAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.COLLECTION_VIEW) {
                openCollectionTab.setAccelerator(SWT.CR);
            }

            menu.setDefaultItem(openCollectionTab);

            ExtendedMenuItem openCollectionTabWithCustomPageSize = new ExtendedMenuItem(menu, SWT.NONE);
            openCollectionTabWithCustomPageSize.applyDefaults();
            openCollectionTabWithCustomPageSize.setText("Open Collection With Custom &Page Size...");
            openCollectionTabWithCustomPageSize.addSelectionListener(new SysCollOpenPageSizeAction(this));
        }

        if (menuState.openIntelliShell) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open Inte&lliShell");
            item.setImage(IconPaths.getImage(IconNames.IntelliShell));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new SysCollOpenShellAction(this));

            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openSql) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open SQL");
            item.setImage(IconPaths.getImage(IconNames.SQL));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_SQL);
            item.addSelectionListener(new SysCollOpenSqlAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openAggregation) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open &Aggregation Editor");
            item.setImage(IconPaths.getImage(IconNames.Aggregation));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
            item.addSelectionListener(new SysCollOpenAggregationAction(this));
            if (AppSettings.getInstance().getDefaultOpenMode() == OpenMode.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }
        }

        if (menuState.openMapReduce) {
            ExtendedMenuItem mapReduce = new ExtendedMenuItem(menu, SWT.PUSH);
            mapReduce.setText("Open &Map-Reduce");
            ShortcutHelper.bindAccelerator(mapReduce, MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
            mapReduce.applyDefaults();
            mapReduce.addSelectionListener(new SysCollOpenMapReduceAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportCollection = new ExtendedMenuItem(menu, SWT.NONE);
            exportCollection.applyDefaults();
            exportCollection.setText("&Export " + TextUtil.pluralize("Collection", !menuState.multiple) + "...");
            exportCollection.addSelectionListener(new SysCollExportAction(this));
        }

        if (menuState.importData) {
            ExtendedMenuItem importData = new ExtendedMenuItem(menu, SWT.NONE);
            importData.setText("&Import Data...");
            importData.applyDefaults();
            importData.addSelectionListener(new SysCollImportAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyCollection = new ExtendedMenuItem(menu, SWT.NONE);
            copyCollection.applyDefaults();
            copyCollection.setText("&Copy " + TextUtil.pluralize("Collection", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyCollection, MAIN_MENU_COLLECTION_COPY);
            copyCollection.addSelectionListener(new SysCollCopyAction(this));
        }

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new SysCollCopyNameAction(this));
            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.addIndex) {
            ExtendedMenuItem addIndex = new ExtendedMenuItem(menu, SWT.PUSH);
            addIndex.setText("Add Inde&x...");
            addIndex.applyDefaults();
            addIndex.addSelectionListener(new SysCollAddIndexAction(this));
        }

        if (menuState.addView) {
            ExtendedMenuItem addViewHere = new ExtendedMenuItem(menu, SWT.PUSH);
            addViewHere.setText("Add Vie&w Here...");
            addViewHere.setImage(IconPaths.getImage(IconNames.ViewAdd));
            addViewHere.addSelectionListener(new SysCollAddViewAction(this));
        }

        new MenuItem(menu, SWT.SEPARATOR);

        if (menuState.analyzeSchema) {
            ExtendedMenuItem schemaAnalyze = new ExtendedMenuItem(menu, SWT.PUSH);
            schemaAnalyze.setText("&Analyze Schema...");
            schemaAnalyze.setImage(IconPaths.getImage(IconNames.SchemaExplorer));
            schemaAnalyze.addSelectionListener(new SysCollAnalyzeSchemaAction(this));
        }

        if (menuState.compare) {
            ExtendedMenuItem compare = new ExtendedMenuItem(menu, SWT.PUSH);
            compare.setText("Co&mpare To...");
            compare.setImage(IconPaths.getImage(IconNames.DCS));
            compare.addSelectionListener(new SysCollCompareAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.currentOperations) {
            ExtendedMenuItem operations = new ExtendedMenuItem(menu, SWT.PUSH);
            operations.setText("Current &Operations");
            operations.applyDefaults();
            operations.addSelectionListener(new SysCollCurrentOpsAction(this));
        }

        if (menuState.collectionStats) {
            ExtendedMenuItem dbStatistics = new ExtendedMenuItem(menu, SWT.PUSH);
            dbStatistics.setText("Collection S&tatistics");
            dbStatistics.applyDefaults();
            dbStatistics.addSelectionListener(new SysCollStatsAction(this));

        }

        if (menuState.serverInfo) {
            addServerInfoMenu(menu);
            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.refreshCollection) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new SysCollRefreshAction(this));

        }
    }

    /**
     * Every selected node must be a ConnectionNode, otherwise the state is all false.
     * Single-connection actions need exactly one, while copyName is always offered. Example: two
     * connection nodes give copyName and multiple only.
     */
    public MenuState getServerMenuState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        int i = 0;
        for (Object item : items) {
            if (!(item instanceof ConnectionNode)) return menuState;
            i++;
        }

        menuState.serverInfo = i == 1;
        menuState.currentOperations = i == 1;
        menuState.add = i == 1;
        menuState.openIntelliShell = i == 1;
        menuState.refreshConnection = i == 1;
        menuState.importData = i == 1;
        menuState.exportData = i == 1;
        menuState.copyName = true;
        menuState.multiple = i > 1;

        return menuState;
    }

    /**
     * Builds the connection context menu: server info, operations, shell, add database, copy name,
     * import and export, migration and refresh.
     */
    private void showServerMenu(final Menu menu) {

        MenuState menuState = getServerMenuState();

        if (menuState.serverInfo) {
            addServerInfoMenu(menu);
        }

        if (menuState.currentOperations) {
            ExtendedMenuItem operations = new ExtendedMenuItem(menu, SWT.PUSH);
            operations.setText("Current &Operations");
            operations.applyDefaults();
            operations.addSelectionListener(new ServerCurrentOpsAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.openIntelliShell) {
            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open Inte&lliShell");
            item.setImage(IconPaths.getImage(IconNames.IntelliShell));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new ServerOpenShellAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.add) {
            ExtendedMenuItem addDatabase = new ExtendedMenuItem(menu, SWT.PUSH);
            addDatabase.setText("&Add Database...");
            addDatabase.applyDefaults();
            addDatabase.addSelectionListener(new ServerAddDatabaseAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new ServerCopyNameAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.importData) {
            ExtendedMenuItem importServer = new ExtendedMenuItem(menu, SWT.NONE);
            importServer.applyDefaults();
            importServer.setText("&Import...");
            importServer.addSelectionListener(new ServerImportAction(this));
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportServer = new ExtendedMenuItem(menu, SWT.NONE);
            exportServer.applyDefaults();
            exportServer.setText("&Export...");
            exportServer.addSelectionListener(new ServerExportAction(this));
        }

        if (menuState.importData || menuState.exportData) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        addMigrationMenu(menu, menuState, false, true);

        if (menuState.refreshConnection) {
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new ServerRefreshAction(this));
        }
    }

    /**
     * Flags for the collections folder: everything needs exactly one folder with nothing else
     * selected. Copy also needs the folder to be loaded with at least one child, and paste needs
     * collections in the buffer.
     */
    public MenuState getCollectionsFolderState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List colls = new ArrayList();
        boolean onlyColls = true;
        for (Object item : items) {
            if (item instanceof CollectionListNode) {

                CollectionListNode cn = (CollectionListNode) item;
                colls.add(cn);

            } else {
                onlyColls = false;
            }
        }

        if (colls.isEmpty()) return menuState;

        menuState.add = colls.size() == 1 && onlyColls;
        menuState.openIntelliShell = colls.size() == 1 && onlyColls;
        menuState.openSql = colls.size() == 1 && onlyColls;
        menuState.copy = colls.size() == 1 && onlyColls
                && ((CollectionListNode) colls.get(0)).isLoaded() && ((CollectionListNode) colls.get(0)).getChildren().size() > 0;
        menuState.paste = colls.size() == 1 && onlyColls && copyBuffer.hasCollections();
        menuState.refreshItem = colls.size() == 1 && onlyColls;
        menuState.exportData = isWritableSelection();
        menuState.importData = colls.size() == 1 && onlyColls;
        menuState.serverInfo = colls.size() == 1 && onlyColls;

        return menuState;
    }

    /**
     * Builds the collections folder menu; the migration submenu follows import with a separator
     * before it.
     */
    private void showCollectionsFolderMenu(final Menu menu) {

        MenuState menuState = getCollectionsFolderState();

        if (menuState.add) {
            ExtendedMenuItem newColl = new ExtendedMenuItem(menu, SWT.PUSH);
            newColl.setText("&Add Collection...");
            newColl.applyDefaults();
            newColl.addSelectionListener(new CollFolderAddAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyCollections = new ExtendedMenuItem(menu, SWT.NONE);
            copyCollections.applyDefaults();
            copyCollections.setText("&Copy Collections");
            ShortcutHelper.bindAccelerator(copyCollections, MAIN_MENU_COLLECTION_COPY);
            copyCollections.addSelectionListener(new CollFolderCopyAction(this));
        }

        if (menuState.paste) {
            ExtendedMenuItem pasteCollections = new ExtendedMenuItem(menu, SWT.NONE);
            pasteCollections.applyDefaults();
            pasteCollections.setText("&Paste " + copyBuffer.toString());
            ShortcutHelper.bindAccelerator(pasteCollections, MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            pasteCollections.addSelectionListener(new CollFolderPasteAction(this));
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportCollections = new ExtendedMenuItem(menu, SWT.NONE);
            exportCollections.applyDefaults();
            exportCollections.setText("&Export Collections...");
            exportCollections.addSelectionListener(new CollFolderExportAction(this));
        }

        if (menuState.importData) {
            ExtendedMenuItem importCollections = new ExtendedMenuItem(menu, SWT.NONE);
            importCollections.applyDefaults();
            importCollections.setText("&Import Collections...");
            importCollections.addSelectionListener(new CollFolderImportAction(this));
        }

        addMigrationMenu(menu, menuState, true, false);

        if (menuState.openIntelliShell) {

            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem openShell = new ExtendedMenuItem(menu, SWT.PUSH);
            openShell.setText("Open Inte&lliShell");
            openShell.applyDefaults();
            openShell.addSelectionListener(new CollFolderOpenShellAction(this));
        }

        if (menuState.serverInfo) {

            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new CollFolderRefreshAction(this));

        }
    }

    /**
     * Same rules as the collections folder, for views: copy needs a loaded folder with children,
     * and paste needs views in the buffer.
     */
    public MenuState getViewsFolderState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List colls = new ArrayList();
        boolean onlyColls = true;
        for (Object item : items) {
            if (item instanceof ViewListNode) {
                colls.add((ViewListNode) item);
            } else {
                onlyColls = false;
            }
        }

        if (colls.isEmpty()) return menuState;

        menuState.addView = colls.size() == 1 && onlyColls;
        menuState.openIntelliShell = colls.size() == 1 && onlyColls;
        menuState.openSql = colls.size() == 1 && onlyColls;
        menuState.copy = colls.size() == 1 && onlyColls
                && ((ViewListNode) colls.get(0)).isLoaded() && ((ViewListNode) colls.get(0)).getChildren().size() > 0;
        menuState.paste = colls.size() == 1 && onlyColls && copyBuffer.hasViews();
        menuState.refreshItem = colls.size() == 1 && onlyColls;
        menuState.exportData = isWritableSelection();
        menuState.importData = colls.size() == 1 && onlyColls;
        menuState.serverInfo = colls.size() == 1 && onlyColls;

        return menuState;
    }

    private void showViewsFolderMenu(final Menu menu) {
        MenuState menuState = getViewsFolderState();

        if (menuState.addView) {
            ExtendedMenuItem addView = new ExtendedMenuItem(menu, SWT.PUSH);
            addView.setText("&Add View...");
            addView.setImage(IconPaths.getImage(IconNames.ViewAdd));
            addView.applyDefaults();
            addView.addSelectionListener(new ViewFolderAddAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyViews = new ExtendedMenuItem(menu, SWT.NONE);
            copyViews.applyDefaults();
            copyViews.setText("&Copy Views");
            ShortcutHelper.bindAccelerator(copyViews, MAIN_MENU_COLLECTION_COPY);
            copyViews.addSelectionListener(new ViewFolderCopyAction(this));
        }

        if (menuState.paste) {
            ExtendedMenuItem pasteViews = new ExtendedMenuItem(menu, SWT.NONE);
            pasteViews.applyDefaults();
            pasteViews.setText("&Paste " + copyBuffer.toString());
            ShortcutHelper.bindAccelerator(pasteViews, MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            pasteViews.addSelectionListener(new ViewFolderPasteAction(this));
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportViews = new ExtendedMenuItem(menu, SWT.NONE);
            exportViews.applyDefaults();
            exportViews.setText("&Export Views...");
            exportViews.addSelectionListener(new ViewFolderExportAction(this));
        }

        if (menuState.importData) {
            ExtendedMenuItem importViews = new ExtendedMenuItem(menu, SWT.NONE);
            importViews.applyDefaults();
            importViews.setText("&Import Views...");
            importViews.addSelectionListener(new ViewFolderImportAction(this));
        }

        if (menuState.openIntelliShell) {

            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem openShell = new ExtendedMenuItem(menu, SWT.PUSH);
            openShell.setText("Open Inte&lliShell");
            openShell.applyDefaults();
            openShell.addSelectionListener(new ViewFolderOpenShellAction(this));
        }

        if (menuState.serverInfo) {

            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new ViewFolderRefreshAction(this));

        }
    }

    /**
     * Same rules for the buckets folder: copy needs a loaded folder with children, and paste needs
     * buckets in the buffer.
     */
    public MenuState getBucketsFolderState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List colls = new ArrayList();
        boolean onlyColls = true;
        for (Object item : items) {
            if (item instanceof BucketListNode) {

                BucketListNode cn = (BucketListNode) item;
                colls.add(cn);

            } else {
                onlyColls = false;
            }
        }

        if (colls.isEmpty()) return menuState;

        menuState.add = colls.size() == 1 && onlyColls;
        menuState.openIntelliShell = colls.size() == 1 && onlyColls;
        menuState.openSql = colls.size() == 1 && onlyColls;
        menuState.copy = colls.size() == 1 && onlyColls
                && ((BucketListNode) colls.get(0)).isLoaded() && ((BucketListNode) colls.get(0)).getChildren().size() > 0;
        menuState.paste = colls.size() == 1 && onlyColls && copyBuffer.hasBuckets();
        menuState.refreshItem = colls.size() == 1 && onlyColls;
        menuState.exportData = isWritableSelection();
        menuState.importData = colls.size() == 1 && onlyColls;
        menuState.serverInfo = colls.size() == 1 && onlyColls;

        return menuState;
    }

    /**
     * Builds the buckets folder menu, which has no import or migration items.
     */
    private void showBucketsFolderMenu(final Menu menu) {

        MenuState menuState = getBucketsFolderState();

        if (menuState.add) {
            ExtendedMenuItem addBucket = new ExtendedMenuItem(menu, SWT.PUSH);
            addBucket.setText("&Add Bucket...");
            addBucket.applyDefaults();
            addBucket.addSelectionListener(new BucketFolderAddAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyBuckets = new ExtendedMenuItem(menu, SWT.NONE);
            copyBuckets.applyDefaults();
            copyBuckets.setText("&Copy Bucket(s)");
            ShortcutHelper.bindAccelerator(copyBuckets, MAIN_MENU_GRIDFS_COPY);
            copyBuckets.addSelectionListener(new BucketFolderCopyAction(this));
        }

        if (menuState.paste) {
            ExtendedMenuItem pasteBuckets = new ExtendedMenuItem(menu, SWT.NONE);
            pasteBuckets.applyDefaults();
            pasteBuckets.setText("&Paste " + copyBuffer.toString());
            ShortcutHelper.bindAccelerator(pasteBuckets, MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            pasteBuckets.addSelectionListener(new BucketFolderPasteAction(this));
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportBucket = new ExtendedMenuItem(menu, SWT.NONE);
            exportBucket.applyDefaults();
            exportBucket.setText("&Export Buckets...");
            exportBucket.addSelectionListener(new BucketFolderExportAction(this));
        }

        if (menuState.openIntelliShell) {

            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem openShell = new ExtendedMenuItem(menu, SWT.PUSH);
            openShell.setText("Open Inte&lliShell");
            openShell.applyDefaults();
            openShell.addSelectionListener(new BucketFolderOpenShellAction(this));
        }

        if (menuState.serverInfo) {

            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new BucketFolderRefreshAction(this));

        }
    }

    /**
     * Gives the state for the system collections folder: one folder with nothing else selected
     * enables everything, and paste needs system collections in the buffer. pasteItems uses it to
     * gate pasting onto that folder.
     */
    public MenuState getFunctionsFolderState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List colls = new ArrayList();
        boolean onlyColls = true;
        for (Object item : items) {
            if (item instanceof SystemCollectionListNode) {
                SystemCollectionListNode cn = (SystemCollectionListNode) item;
                colls.add(cn);
            } else {
                onlyColls = false;
            }
        }

        if (colls.isEmpty()) return menuState;

        menuState.paste = colls.size() == 1 && onlyColls && copyBuffer.hasSystemCollections();
        menuState.refreshItem = colls.size() == 1 && onlyColls;
        menuState.openIntelliShell = colls.size() == 1 && onlyColls;
        menuState.openSql = colls.size() == 1 && onlyColls;
        menuState.exportData = isWritableSelection();
        menuState.serverInfo = colls.size() == 1 && onlyColls;
        menuState.importData = menuState.serverInfo = colls.size() == 1 && onlyColls;

        return menuState;
    }

    private void showFunctionsFolderMenu(final Menu menu) {

        MenuState menuState = getFunctionsFolderState();

        if (menuState.paste) {
            ExtendedMenuItem pasteCollections = new ExtendedMenuItem(menu, SWT.NONE);
            pasteCollections.applyDefaults();
            pasteCollections.setText("&Paste " + copyBuffer.toString());
            ShortcutHelper.bindAccelerator(pasteCollections, MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            pasteCollections.addSelectionListener(new SysFolderPasteAction(this));
        }

        if (menuState.exportData) {
            ExtendedMenuItem exportCollections = new ExtendedMenuItem(menu, SWT.NONE);
            exportCollections.applyDefaults();
            exportCollections.setText("&Export Collections...");
            exportCollections.addSelectionListener(new SysFolderExportAction(this));
        }

        if (menuState.importData) {
            ExtendedMenuItem importCollections = new ExtendedMenuItem(menu, SWT.NONE);
            importCollections.applyDefaults();
            importCollections.setText("&Import Collections...");
            importCollections.addSelectionListener(new SysFolderImportAction(this));
        }

        if (menuState.openIntelliShell) {

            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem openShell = new ExtendedMenuItem(menu, SWT.PUSH);
            openShell.setText("Open Inte&lliShell");
            openShell.applyDefaults();
            openShell.addSelectionListener(new SysFolderOpenShellAction(this));
        }

        if (menuState.serverInfo) {

            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(new SysFolderRefreshAction(this));

        }
    }

    /**
     * Flags for indexes. Copy and copyName need only that every selected node is an index, even
     * across collections or connections. Drop needs one connection, open and shell need one index,
     * and edit needs one index that is not the default one.
     */
    public MenuState getIndexMenuState() {

        MenuState menuState = new MenuState();
        List indices = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        boolean conSame = allSameConnection(items);
        boolean indexOnly = true;
        for (Object item : items) {
            if (item instanceof IndexNode) {
                IndexNode cn = (IndexNode) item;
                indices.add(cn);
            } else {
                indexOnly = false;
            }
        }

        // exit if nothing is selected at all
        if (indices.isEmpty()) return menuState;

        menuState.open = menuState.openIntelliShell = conSame && indexOnly && indices.size() == 1;
        menuState.openSql = menuState.open;
        menuState.edit = conSame && indexOnly && indices.size() == 1
                && !((IndexNode) indices.get(0)).isDefaultIndex();
        menuState.drop = conSame && indexOnly;
        menuState.copyName = indexOnly;
        menuState.copy = indexOnly;
        menuState.multiple = indices.size() > 1;

        // the default index can't be dropped
        for (IndexNode index : (List<IndexNode>) indices) {
            if (index.isDefaultIndex()) {
                menuState.drop = false;
                break;
            }
        }

        return menuState;
    }

    /**
     * Builds the index menu. The default item is Modify when the index can be edited and Show
     * Properties otherwise, matching what openItem does on activation.
     */
    private void showIndexMenu(final Menu menu) {

        MenuState menuState = getIndexMenuState();

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new IndexCopyNameAction(this));
        }

        if (menuState.copy) {
            ExtendedMenuItem copyIndex = new ExtendedMenuItem(menu, SWT.NONE);
            copyIndex.applyDefaults();
            copyIndex.setText("Copy " + (menuState.multiple ? "&Indices" : "&Index"));
            ShortcutHelper.bindAccelerator(copyIndex, MAIN_MENU_INDEX_COPY);
            copyIndex.addSelectionListener(new IndexCopyAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.edit) {
            ExtendedMenuItem modifyIndex = new ExtendedMenuItem(menu, SWT.PUSH);
            modifyIndex.setText("&Modify Index...");
            modifyIndex.applyDefaults();
            modifyIndex.addSelectionListener(new IndexModifyAction(this));

            menu.setDefaultItem(modifyIndex);
        }

        if (menuState.open) {

            ExtendedMenuItem showProperties = new ExtendedMenuItem(menu, SWT.PUSH);
            showProperties.setText("&Show Properties");
            showProperties.applyDefaults();
            showProperties.addSelectionListener(new IndexPropertiesAction(this));

            if (!menuState.edit)    // "modify index" item not shown, so set default menu item
                menu.setDefaultItem(showProperties);

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.drop) {
            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.setText("&Drop " + (menuState.multiple ? "Indices" : "Index"));
            ShortcutHelper.bindAccelerator(drop, MAIN_MENU_INDEX_DROP);
            drop.applyDefaults();
            drop.addSelectionListener(new IndexDropAction(this));
        }

        new MenuItem(menu, SWT.SEPARATOR);
    }

    /**
     * Only a selection of exactly one replica member enables anything; copyName is set but
     * multiple stays false.
     */
    public MenuState getReplicaMemberState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        if (items.length > 1) return menuState;

        Object item = items[0];
        if (item instanceof ServerNode) {

            menuState.openIntelliShell = true;
            menuState.open = true;
            menuState.copyName = true;
        }

        return menuState;
    }

    /**
     * Builds the replica member menu, with the direct shell as the default item.
     */
    private void showReplicaMemberMenu(final Menu menu) {

        MenuState menuState = getReplicaMemberState();

        if (menuState.openIntelliShell) {

            MenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Open Direct Inte&lliShell");
            item.setImage(IconPaths.getImage(IconNames.IntelliShell));
            ShortcutHelper.bindAccelerator(item, MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new MemberOpenShellAction(this));

            menu.setDefaultItem(item);
        }

        if (menuState.open) {
            ExtendedMenuItem expandConnectionNode = new ExtendedMenuItem(menu, SWT.PUSH);
            expandConnectionNode.setText("Open Direct Connection");
            expandConnectionNode.applyDefaults();
            expandConnectionNode.addSelectionListener(new MemberConnectAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }

        if (menuState.copyName) {
            ExtendedMenuItem copyName = new ExtendedMenuItem(menu, SWT.NONE);
            copyName.applyDefaults();
            copyName.setText("Cop&y " + TextUtil.pluralize("Name", !menuState.multiple));
            ShortcutHelper.bindAccelerator(copyName, CONNECTION_TREE_COPY_NAME);
            copyName.addSelectionListener(new MemberCopyNameAction(this));

            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /**
     * Functions folder state: one folder with nothing else selected enables add, edit, refresh and
     * server info.
     */
    public MenuState getStoredFunctionsFolderState() {
        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List functionFolders = new ArrayList();
        boolean onlyFunctions = true;
        for (Object item : items) {
            if (item instanceof FunctionListNode) {
                FunctionListNode functionFolder = (FunctionListNode) item;
                functionFolders.add(functionFolder);
            } else {
                onlyFunctions = false;
            }
        }

        if (functionFolders.isEmpty()) return menuState;

        menuState.add = functionFolders.size() == 1 && onlyFunctions;
        menuState.storedFunctions = functionFolders.size() == 1 && onlyFunctions;
        menuState.refreshItem = functionFolders.size() == 1 && onlyFunctions;
        menuState.serverInfo = functionFolders.size() == 1 && onlyFunctions;

        return menuState;
    }

    /**
     * Builds the functions folder menu; its listeners call methods of this class directly.
     */
    private void showStoredFunctionsMenu(final Menu menu) {

        MenuState menuState = getStoredFunctionsFolderState();

        if (menuState.storedFunctions) {
            ExtendedMenuItem editStoredFunctions = new ExtendedMenuItem(menu, SWT.NONE);
            editStoredFunctions.setText("Edit Stored &Functions");
            editStoredFunctions.applyDefaults();
            // getEditorForSelection opens the editor; its return value is not needed here.
            editStoredFunctions.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> getEditorForSelection()));
        }

        if (menuState.add) {
            ExtendedMenuItem addFunction = new ExtendedMenuItem(menu, SWT.PUSH);
            addFunction.setText("&Add Stored Function");
            addFunction.applyDefaults();
            addFunction.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addStoredFunction()));
        }

        if (menuState.serverInfo) {
            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelectedItem()));

        }
    }

    /**
     * Function state: edit works on several functions, rename on one, and remove needs all of them
     * on one connection and in one database.
     */
    public MenuState getFunctionState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List functions = new ArrayList();
        boolean onlyFunctions = true;
        for (Object item : items) {
            if (item instanceof FunctionNode) {
                FunctionNode func = (FunctionNode) item;
                functions.add(func);
            } else {
                onlyFunctions = false;
            }
        }

        if (functions.isEmpty()) return menuState;

        // Both the connection and the database must match for this flag.
        boolean sameConn = allSameConnection(items) && allSameDatabase(items);

        menuState.multiple = functions.size() > 1;
        menuState.edit = onlyFunctions;
        menuState.rename = functions.size() == 1 && onlyFunctions;
        menuState.drop = sameConn && onlyFunctions;
        menuState.serverInfo = functions.size() == 1 && onlyFunctions;

        return menuState;
    }

    private void showFunctionMenu(final Menu menu) {

        MenuState menuState = getFunctionState();

        if (menuState.edit) {
            ExtendedMenuItem edit = new ExtendedMenuItem(menu, SWT.PUSH);
            edit.setText("&Edit " + TextUtil.pluralize("Function", !menuState.multiple));
            edit.applyDefaults();
            edit.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editFunction()));
            edit.setAccelerator(SWT.CR);

            menu.setDefaultItem(edit);
        }

        if (menuState.rename) {
            ExtendedMenuItem rename = new ExtendedMenuItem(menu, SWT.PUSH);
            rename.setText("Re&name Function");
            rename.applyDefaults();
            rename.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> renameFunction()));
        }

        if (menuState.drop) {
            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.setText("&Remove " + TextUtil.pluralize("Function", !menuState.multiple) + "...");
            drop.applyDefaults();
            drop.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeFunctions()));
        }

        if (menuState.serverInfo) {
            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }
    }

    /**
     * Users folder state: one folder with nothing else selected enables add, manage, refresh and
     * server info.
     */
    public MenuState getUsersFolderState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List functionFolders = new ArrayList();
        boolean onlyFolders = true;
        for (Object item : items) {
            if (item instanceof UserListNode) {
                UserListNode funcFolder = (UserListNode) item;
                functionFolders.add(funcFolder);
            } else {
                onlyFolders = false;
            }
        }

        if (functionFolders.isEmpty()) return menuState;

        // Add User...
        menuState.add = functionFolders.size() == 1 && onlyFolders;

        // Manage Users
        menuState.manageUsers = functionFolders.size() == 1 && onlyFolders;

        // refresh
        menuState.refreshItem = functionFolders.size() == 1 && onlyFolders;

        // server info
        menuState.serverInfo = functionFolders.size() == 1 && onlyFolders;

        return menuState;
    }

    private void showUsersFolderMenu(final Menu menu) {

        MenuState menuState = getUsersFolderState();

        if (menuState.manageUsers) {
            ExtendedMenuItem listUsers = new ExtendedMenuItem(menu, SWT.PUSH);
            listUsers.applyDefaults();
            listUsers.setText("Manage &Users");
            listUsers.addSelectionListener(SelectionListener.widgetSelectedAdapter(r -> appWindow.manageUsers()));
        }

        if (menuState.add) {
            ExtendedMenuItem addUser = new ExtendedMenuItem(menu, SWT.PUSH);
            addUser.setText("&Add User...");
            addUser.applyDefaults();
            addUser.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addUser()));
        }

        if (menuState.serverInfo) {
            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelectedItem()));

        }
    }

    /**
     * User state: edit needs one user, while show and drop need all users in one database of one
     * connection.
     */
    public MenuState getUserState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List functionFolders = new ArrayList();
        boolean onlyFolders = true;
        for (Object item : items) {
            if (item instanceof UserNode) {
                UserNode funcFolder = (UserNode) item;
                functionFolders.add(funcFolder);
            } else {
                onlyFolders = false;
            }
        }

        if (functionFolders.isEmpty()) return menuState;

        boolean sameDb = allSameConnection(items) && allSameDatabase(items);

        menuState.multiple = functionFolders.size() > 1;

        // Manage Users
        menuState.manageUsers = sameDb && onlyFolders;
        menuState.edit = !menuState.multiple && onlyFolders;

        menuState.drop = sameDb && onlyFolders;

        // server info
        menuState.serverInfo = functionFolders.size() == 1 && onlyFolders;

        return menuState;
    }

    private void showUserMenu(final Menu menu) {

        MenuState menuState = getUserState();

        if (menuState.manageUsers) {
            ExtendedMenuItem show = new ExtendedMenuItem(menu, SWT.PUSH);
            show.applyDefaults();
            show.setText("Show &" + TextUtil.pluralize("User", !menuState.multiple));
            show.addSelectionListener(SelectionListener.widgetSelectedAdapter(r -> appWindow.manageUsers()));

            show.setAccelerator(SWT.CR);
            menu.setDefaultItem(show);
        }

        if (menuState.edit) {
            ExtendedMenuItem edit = new ExtendedMenuItem(menu, SWT.PUSH);
            edit.setText("&Edit User...");
            edit.applyDefaults();
            edit.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editUser()));
        }

        if (menuState.drop) {
            ExtendedMenuItem drop = new ExtendedMenuItem(menu, SWT.PUSH);
            drop.setText("&Drop " + TextUtil.pluralize("User", !menuState.multiple) + "...");
            drop.applyDefaults();
            drop.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropUsers()));
        }

        if (menuState.serverInfo) {
            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }
    }

    /**
     * Roles folder state, following the same pattern as the users folder.
     */
    public MenuState getRolesFolderState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List functionFolders = new ArrayList();
        boolean onlyFolders = true;
        for (Object item : items) {
            if (item instanceof RoleListNode) {
                RoleListNode funcFolder = (RoleListNode) item;
                functionFolders.add(funcFolder);
            } else {
                onlyFolders = false;
            }
        }

        if (functionFolders.isEmpty()) return menuState;

        // Add Role...
        menuState.add = functionFolders.size() == 1 && onlyFolders;

        // Manage Roles
        menuState.manageRoles = functionFolders.size() == 1 && onlyFolders;

        // refresh
        menuState.refreshItem = functionFolders.size() == 1 && onlyFolders;

        // server info
        menuState.serverInfo = functionFolders.size() == 1 && onlyFolders;

        return menuState;
    }

    private void showRolesFolderMenu(Menu menu) {

        final MenuState menuState = getRolesFolderState();

        if (menuState.manageRoles) {
            ExtendedMenuItem listRoles = new ExtendedMenuItem(menu, SWT.PUSH);
            listRoles.applyDefaults();
            listRoles.setText("&Manage Roles");
            listRoles.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.manageRoles()));
        }

        if (menuState.add) {
            ExtendedMenuItem addRole = new ExtendedMenuItem(menu, SWT.PUSH);
            addRole.setText("&Add Role...");
            addRole.applyDefaults();
            addRole.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addRole()));
        }

        if (menuState.serverInfo) {
            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }

        if (menuState.refreshItem) {

            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.NONE);
            item.setText("Refres&h Selected Item");
            item.applyDefaults();
            ShortcutHelper.bindAccelerator(item, CONNECTION_TREE_REFRESH_SELECTED_ITEM);
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelectedItem()));

        }
    }

    /**
     * Role state, as for users, except that a built-in role anywhere in the selection disables
     * removal.
     */
    public MenuState getRoleState() {

        MenuState menuState = new MenuState();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return menuState;

        List functionFolders = new ArrayList();
        boolean onlyFolders = true;
        boolean hasBuiltIn = false;
        for (Object item : items) {
            if (item instanceof RoleNode) {
                RoleNode funcFolder = (RoleNode) item;
                functionFolders.add(funcFolder);

                // A single built-in role disables removal of the whole selection.
                if (((RoleNode) item).getRole().getType() == RoleType.BUILTIN) {
                    hasBuiltIn = true;
                }
            } else {
                onlyFolders = false;
            }
        }

        if (functionFolders.isEmpty()) return menuState;

        boolean sameDb = allSameConnection(items) && allSameDatabase(items);

        menuState.multiple = functionFolders.size() > 1;

        // Manage Roles
        menuState.manageRoles = sameDb && onlyFolders;
        // Edit is offered for built-in roles too; editRole then opens them read-only.
        menuState.edit = !menuState.multiple && onlyFolders;

        // built-in roles can't be removed
        menuState.drop = sameDb && onlyFolders && !hasBuiltIn;

        // server info
        menuState.serverInfo = functionFolders.size() == 1 && onlyFolders;

        return menuState;
    }

    private void showRoleMenu(final Menu menu) {

        final MenuState menuState = getRoleState();

        if (menuState.manageRoles) {
            ExtendedMenuItem show = new ExtendedMenuItem(menu, SWT.PUSH);
            show.applyDefaults();
            show.setText("Show &" + TextUtil.pluralize("Role", !menuState.multiple));
            show.addSelectionListener(SelectionListener.widgetSelectedAdapter(r -> appWindow.manageRoles()));

            show.setAccelerator(SWT.CR);
            menu.setDefaultItem(show);
        }

        if (menuState.edit) {
            ExtendedMenuItem edit = new ExtendedMenuItem(menu, SWT.PUSH);
            edit.setText("&Edit/View Role...");
            edit.applyDefaults();
            edit.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editRole()));
        }

        if (menuState.drop) {
            ExtendedMenuItem remove = new ExtendedMenuItem(menu, SWT.PUSH);
            remove.setText("&Remove " + TextUtil.pluralize("Role", !menuState.multiple) + "...");
            remove.applyDefaults();
            remove.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeRoles()));
        }

        if (menuState.serverInfo) {
            new MenuItem(menu, SWT.SEPARATOR);
            addServerInfoMenu(menu);
        }
    }

    /**
     * Adds the SQL migration cascade only when import or export is allowed. Each entry follows its
     * own flag: SQL to MongoDB needs importData, and MongoDB to SQL needs exportData. Example: two
     * collections on one connection give exportData but not importData, so the submenu shows with
     * only MongoDB to SQL enabled.
     */
    private void addMigrationMenu(Menu menu, MenuState menuState, boolean withSeparatorBefore, boolean withSeparatorAfter) {

        boolean enabled = menuState.importData || menuState.exportData;
        if (!enabled) return;

        if (withSeparatorBefore) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        ExtendedMenuItem sqlMigration = new ExtendedMenuItem(menu, SWT.CASCADE);
        sqlMigration.applyDefaults();
        sqlMigration.setText("&SQL Migration");
        Menu submenu = new Menu(menu);
        sqlMigration.setMenu(submenu);

        ExtendedMenuItem sqlToMongodb = new ExtendedMenuItem(submenu, SWT.NONE);
        sqlToMongodb.applyDefaults();
        sqlToMongodb.setText("SQL \u2192 MongoDB Migration");
        sqlToMongodb.addSelectionListener(new SqlToMongoAction(this));
        sqlToMongodb.setEnabled(menuState.importData);

        ExtendedMenuItem mongodbToSql = new ExtendedMenuItem(submenu, SWT.NONE);
        mongodbToSql.applyDefaults();
        mongodbToSql.setText("MongoDB \u2192 SQL Migration");
        mongodbToSql.addSelectionListener(new MongoToSqlAction(this));
        mongodbToSql.setEnabled(menuState.exportData);

        if (withSeparatorAfter) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /**
     * Rebuilds the context menu from scratch each time it opens. The first selected node chooses
     * which menu-building method runs, while that method's state getter looks at the whole
     * selection. Refresh All, the color submenu and the disconnect items are appended after any
     * node menu.
     */
    @Override
    protected void buildContextMenu(final Menu menu) {

        // The same Menu is reused between openings, so old items are disposed before new ones are
        // added.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }

        Object[] selectedItems = getSelectedData();
        if (selectedItems == null || selectedItems.length == 0) return;

        // The first selected node decides the menu even when later nodes are of other types; the
        // state getters then disable whatever the mix does not allow.
        DataContext selected = (DataContext) selectedItems[0];

        // SystemCollectionNode must be tested before CollectionNode, and
        // SystemCollectionListNode before CollectionListNode, so the more specific menu
        // wins.
        if (selected instanceof SystemCollectionNode) {
            showSystemCollectionMenu(menu);

        } else if (selected instanceof CollectionNode) {
            showCollectionMenu(menu);

        } else if (selected instanceof DatabaseNode) {
            showDatabaseMenu(menu);

        } else if (selected instanceof ConnectionNode) {
            showServerMenu(menu);

        } else if (selected instanceof ViewNode) {
            showViewMenu(menu);

        } else if (selected instanceof IndexNode) {
            showIndexMenu(menu);

        } else if (selected instanceof ServerNode) {
            showReplicaMemberMenu(menu);

        } else if (selected instanceof SystemCollectionListNode) {
            showFunctionsFolderMenu(menu);

        } else if (selected instanceof CollectionListNode) {
            showCollectionsFolderMenu(menu);

        } else if (selected instanceof ViewListNode) {
            showViewsFolderMenu(menu);

        } else if (selected instanceof BucketListNode) {
            showBucketsFolderMenu(menu);

        } else if (selected instanceof GridFsBucketNode) {
            showBucketMenu(menu);

        } else if (selected instanceof FunctionListNode) {
            showStoredFunctionsMenu(menu);

        } else if (selected instanceof FunctionNode) {
            showFunctionMenu(menu);

        } else if (selected instanceof UserListNode) {
            showUsersFolderMenu(menu);

        } else if (selected instanceof UserNode) {
            showUserMenu(menu);

        } else if (selected instanceof RoleListNode) {
            showRolesFolderMenu(menu);

        } else if (selected instanceof RoleNode) {
            showRoleMenu(menu);
        }

        // refresh all is never disabled

        ExtendedMenuItem refreshConnection = new ExtendedMenuItem(menu, SWT.NONE);
        // Refresh All is added for every selection, without a flag.
        refreshConnection.setText("&Refresh All");
        refreshConnection.applyDefaults();
        ShortcutHelper.bindAccelerator(refreshConnection, CONNECTION_TREE_REFRESH_CONNECTION);
        refreshConnection.addSelectionListener(new RefreshAllAction(this));

        // The setter colors every selected node, not only the first. It then refreshes the labels,
        // updates the connection colors in the window and saves settings so the color persists.
        ColorMenu.add(menu, (Consumer<Color>) newColor -> {

            for (Object obj : selectedItems) {
                ((DataContext) obj).setColor(newColor);
            }

            viewer.refresh();

            appWindow.refreshConnectionColors();

            appWindow.saveSettings();

        }, () -> {
            // The current color is shown only for a single selected node that has one; otherwise
            // the tree's foreground color stands in.
            Color color = null;
            if (selectedItems.length == 1) {
                // Re-reads the selection when the menu asks for the color.
                color = ((DataContext) getSelectedData()[0]).getColor();
            }

            if (color == null) {
                color = tree.getForeground();
            }

            return color;
        });

        List allConnections = getOpenConnections();

        // Distinct connections of the selected nodes, with replica members excluded, so two
        // collections of one connection count once.
        Set connectionsToDisconnect = Arrays.stream(selectedItems).filter(DataContext.class::isInstance).map(DataContext.class::cast)
                .filter(node -> !(node instanceof ServerNode)).map(DataContext::getConnection).collect(Collectors.toSet());
        // Shown when the selection maps to a connection or any connection is open. Disconnect
        // Others is enabled only when some, but not all, open connections are selected. Example:
        // with three open connections and nodes of one of them selected, it closes the other two;
        // with all three selected, it is disabled.
        if (!connectionsToDisconnect.isEmpty() || !allConnections.isEmpty()) {
            new MenuItem(menu, SWT.SEPARATOR);

            ExtendedMenuItem disconnectSelected = new ExtendedMenuItem(menu, SWT.NONE);
            // Singular label for exactly one connection, plural otherwise.
            disconnectSelected.setText(connectionsToDisconnect.size() == 1 ? "Disconnect" : "Disconnect Selected");
            disconnectSelected.applyDefaults();
            disconnectSelected.setEnabled(!connectionsToDisconnect.isEmpty());
            ShortcutHelper.bindAccelerator(disconnectSelected, CONNECTION_TREE_DISCONNECT);
            disconnectSelected.addSelectionListener(new DisconnectAction(this));

            ExtendedMenuItem disconnectOthers = new ExtendedMenuItem(menu, SWT.NONE);
            disconnectOthers.setText("Disconnect Others");
            disconnectOthers.applyDefaults();
            disconnectOthers.setEnabled(connectionsToDisconnect.size() > 0 && connectionsToDisconnect.size() < allConnections.size());
            disconnectOthers.addSelectionListener(new DisconnectOthersAction(this, allConnections, connectionsToDisconnect));

            ExtendedMenuItem disconnectAll = new ExtendedMenuItem(menu, SWT.NONE);
            disconnectAll.setText("Disconnect All");
            disconnectAll.applyDefaults();
            disconnectAll.setEnabled(!connectionsToDisconnect.isEmpty());
            disconnectAll.addSelectionListener(new DisconnectAllAction(this, allConnections));
        }
    }

    /**
     * Disconnects the connections behind the selection, then tells listeners the new list.
     */
    final void disconnectSelected() {
        disconnectItems(getSelectedData());
        notifyTreeListeners();
    }

    /**
     * Both listener sets get the same call, and the open connection list is rebuilt from the tree
     * for each listener.
     */
    private void notifyTreeListeners() {

        for (ConnectionAwareTab listener : (Set<ConnectionAwareTab>) treeListeners) {
            listener.connectionsChanged(getOpenConnections());
        }
        for (ConnectionAwareTab listener : (Set<ConnectionAwareTab>) stateListeners) {
            listener.connectionsChanged(getOpenConnections());
        }
    }

    public void notifyListeners() {
        notifyTreeListeners();
    }

    /**
     * Calls connectionClosing on every tree and state listener, and a return of -1 puts that
     * listener on the dispose list. Of those listed, aggregation and map-reduce tabs are disposed
     * here, after both loops have finished iterating the sets.
     */
    public void disposeOpenTabs(Connection conn, String type) {

        List disposeList = new ArrayList();
        for (ConnectionAwareTab listener : (Set<ConnectionAwareTab>) treeListeners) {
            int modOp = listener.connectionClosing(conn, type);
            if (modOp == -1) {
                disposeList.add(listener);
            }
        }
        for (ConnectionAwareTab listener : (Set<ConnectionAwareTab>) stateListeners) {
            int modOp = listener.connectionClosing(conn, type);
            if (modOp == -1) {
                disposeList.add(listener);
            }
        }

        for (ConnectionAwareTab listener : (List<ConnectionAwareTab>) disposeList) {
            if (listener instanceof AggregationBuilder) {
                AggregationBuilder aggr = (AggregationBuilder) listener;
                aggr.getTab().dispose();
                continue;
            }
            if (listener instanceof MapReduceTab) {
                MapReduceTab mr = (MapReduceTab) listener;
                mr.getTab().dispose();
            }
        }
    }

    /**
     * Tells every paste listener which node was pasted, into which database and with what type.
     */
    public void notifyCopyListeners(Connection conn, DatabaseNode db, SelectableNode wrp, String type) {
        pasteListeners.forEach((Consumer<ConnectionAwareTab>) copyListener -> copyListener.collectionPasted(conn, db, wrp, type));
    }

    /**
     * Wraps one item so it goes through the same filtering as a selection.
     */
    private void disconnectItem(Object item) {
        disconnectItems(new Object[]{item});
    }

    /**
     * Collects the distinct connections behind the items, skipping replica member nodes, and asks
     * the application to disconnect each one once.
     */
    private void disconnectItems(Object[] items) {

        Arrays.stream(items).filter(DataContext.class::isInstance).map(DataContext.class::cast)
                .filter(node -> !(node instanceof ServerNode))
                .map(DataContext::getConnection).collect(Collectors.toSet())
                .forEach(appWindow.getApp()::disconnect);
    }

    /**
     * Disconnects every open connection not in targetsToDisconnect, then notifies listeners. The
     * set comes from the context menu, so the connections of the selected nodes survive.
     */
    void disconnectOthers(List allConnections, Set targetsToDisconnect) {
        for (Connection aliveConnection : (List<Connection>) allConnections) {
            if (!targetsToDisconnect.contains(aliveConnection)) {
                appWindow.getApp().disconnect(aliveConnection);
            }
        }

        notifyTreeListeners();
    }

    /**
     * Asks the application to refresh the first selected node's connection, passing the node as
     * the part to refresh; a selection that is not a DataContext does nothing.
     */
    public void refreshConnection() {

        Object selected = getFirstSelected();
        if (selected instanceof DataContext) {
            appWindow.getApp().refresh(((DataContext) selected).getConnection(), selected);
        }
    }

    /**
     * Adds the Server Info cascade for the first selected node's connection. With a MULTIPLE
     * cluster connection and more than one data server, charts, status and build info each become
     * a submenu listing every server entry by display name; otherwise three plain items act on the
     * connection. Example: three data members give three submenus of three entries each.
     */
    private void addServerInfoMenu(final Menu menu) {

        ExtendedMenuItem collectionItems = new ExtendedMenuItem(menu, SWT.CASCADE);
        collectionItems.setText("Server In&fo");
        collectionItems.applyDefaults();

        Menu submenu = new Menu(menu);
        collectionItems.setMenu(submenu);

        DataContext source = (DataContext) getFirstSelected();
        List entries = source.getConnection().getServerEntries();
        // Only data servers count toward the choice of layout, but the submenus list every entry.
        List normal = (List) entries.stream().filter(e -> e instanceof DataServerEntry).collect(Collectors.toList());

        // several data servers get one submenu entry each
        if (source.getConnection().getClusterMode().equals(ClusterConnectionMode.MULTIPLE) && normal.size() > 1) {

            ExtendedMenuItem chartsMenuItem = new ExtendedMenuItem(submenu, SWT.CASCADE);
            Menu chartsMenu = new Menu(submenu);
            chartsMenuItem.setText("Server Status &Charts");
            chartsMenuItem.setMenu(chartsMenu);

            ExtendedMenuItem statusMenuItem = new ExtendedMenuItem(submenu, SWT.CASCADE);
            Menu statusMenu = new Menu(submenu);
            statusMenuItem.setText("Server Stat&us");
            statusMenuItem.setMenu(statusMenu);

            ExtendedMenuItem settingsMenuItem = new ExtendedMenuItem(submenu, SWT.CASCADE);
            Menu settingsMenu = new Menu(submenu);
            settingsMenuItem.setText("Server &Build Info");
            settingsMenuItem.setMenu(settingsMenu);

            for (ServerEntry entry : (List<ServerEntry>) entries) {
                MenuItem charts = new MenuItem(chartsMenu, SWT.PUSH);
                charts.setText(entry.getDisplayName());
                charts.addSelectionListener(new MemberChartsAction(this, entry));

                MenuItem status = new MenuItem(statusMenu, SWT.PUSH);
                status.setText(entry.getDisplayName());
                status.addSelectionListener(new MemberStatusAction(this, entry));

                MenuItem settings = new MenuItem(settingsMenu, SWT.PUSH);
                settings.setText(entry.getDisplayName());
                settings.addSelectionListener(new MemberBuildInfoAction(this, entry));
            }

        } else {

            MenuItem charts = new MenuItem(submenu, SWT.PUSH);
            charts.setText("Server Status &Charts");
            charts.addSelectionListener(new ServerChartsAction(this));

            MenuItem status = new MenuItem(submenu, SWT.PUSH);
            status.setText("Server Stat&us");
            status.addSelectionListener(new ServerStatusAction(this));

            MenuItem info = new MenuItem(submenu, SWT.PUSH);
            info.setText("Server &Build Info");
            info.addSelectionListener(new ServerBuildInfoAction(this));
        }
    }

    /**
     * Returns the selected items when they all share a connection and each has the class
     * CollectionNode itself, not a subclass. Null and disabled items are skipped, and any other
     * item makes the result empty.
     */
    List getSelectedDatabases() {
        List result = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return Collections.emptyList();

        if (!allSameConnection(items)) return Collections.emptyList();

        for (Object item : items) {
            if (item == null) continue;

            if (!item.getClass().equals(CollectionNode.class)) {
                return Collections.emptyList();
            }

            CollectionNode db = (CollectionNode) item;
            if (db.isDisabled()) continue;

            result.add(db);
        }

        return result;
    }

    /**
     * Returns the enabled ViewNodes when every selected item is a view on one connection. A single
     * item of another type empties the result, and disabled views are left out.
     */
    List getSelectedCollections() {
        List result = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return Collections.emptyList();

        if (!allSameConnection(items)) return Collections.emptyList();

        for (Object item : items) {

            if (!(item instanceof ViewNode)) return Collections.emptyList();

            ViewNode view = (ViewNode) item;

            if (view.isDisabled()) continue;

            result.add(view);
        }

        return result;
    }

    /**
     * Same rule for GridFS buckets.
     */
    List getSelectedBuckets() {

        List result = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return Collections.emptyList();

        if (!allSameConnection(items)) return Collections.emptyList();

        for (Object item : items) {

            if (!(item instanceof GridFsBucketNode)) return Collections.emptyList();

            GridFsBucketNode bucket = (GridFsBucketNode) item;

            if (bucket.isDisabled()) continue;

            result.add(bucket);
        }

        return result;
    }

    /**
     * Same rule for indexes.
     */
    List getSelectedIndices() {

        List result = new ArrayList();

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return Collections.emptyList();

        if (!allSameConnection(items)) return Collections.emptyList();

        for (Object item : items) {

            if (!(item instanceof IndexNode)) return Collections.emptyList();

            IndexNode index = (IndexNode) item;

            if (index.isDisabled()) continue;

            result.add(index);
        }

        return result;
    }

    /**
     * Returns true as soon as one index in the list is the default index, and false for an empty
     * list.
     */
    static boolean anyIndexUnique(List indices) {
        for (IndexNode index : (List<IndexNode>) indices) {
            if (index.isDefaultIndex()) return true;
        }

        return false;
    }

    /**
     * Returns the selection as DatabaseNodes when all items are databases on one connection, and
     * an empty list otherwise.
     */
    List getSelectedFunctions() {

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return Collections.emptyList();

        if (!allSameConnection(items)) return Collections.emptyList();

        List result = new ArrayList();
        for (Object item : items) {

            if (!(item instanceof DatabaseNode)) return Collections.emptyList();

            result.add((DatabaseNode) item);
        }

        return result;
    }

    /**
     * Groups nodes by connection: DefaultMap creates an empty list the first time a connection is
     * looked up. The result holds one Pair of connection and nodes per distinct connection, in the
     * map's entry order.
     */
    List groupByConnection(Collection names) {

        Map m = new DefaultMap((Function<Connection, List>) c -> new ArrayList<>());
        names.forEach((Consumer<DataContext>) node -> ((List) m.get(node.getConnection())).add(node));

        return (List) m.entrySet().stream()
                .map(e -> new Pair((Connection) ((Map.Entry) e).getKey(), (List) ((Map.Entry) e).getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Captures the selected collections for a later paste. Every node must be a CollectionNode
     * from the same database object; otherwise the buffer is emptied and the method returns
     * silently. Because the buffer was already replaced, the previous copy is gone as well. On
     * success a hint explains how to paste.
     */
    public void copyCollections() {

        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) return;

        copyBuffer = new CopyBuffer();
        DatabaseNode database = null;
        for (Object nd : selected) {

            if (!(nd instanceof CollectionNode)) {
                copyBuffer.collections.clear();
                return;
            }

            CollectionNode coll = (CollectionNode) nd;
            copyBuffer.collections.add(coll);

            // all collections must come from the same database
            if (database == null) {
                database = coll.getDatabase();
            } else if (database != coll.getDatabase()) {
                copyBuffer.collections.clear();
                return;
            }
        }

        Dialogs.showRememberedChoice(
                appWindow.getShell(), "Copy Collections", "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                0, -1);
    }

    /**
     * Captures the selected indexes. They may come from different collections, but no two may
     * share a name. Example: indexes named a_1 in two collections trigger a warning and leave the
     * buffer empty.
     */
    public void copyIndices() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) return;

        copyBuffer = new CopyBuffer();
        for (Object nd : selected) {

            if (!(nd instanceof IndexNode)) {
                copyBuffer.indices.clear();
                return;
            }

            IndexNode indexNode = (IndexNode) nd;
            if (((List<IndexNode>) copyBuffer.indices).stream().anyMatch(b -> b.getName().equals(indexNode.getName()))) {
                Dialogs.showWarning(appWindow.getShell(), "Not allowed operation", String.format("You are trying to copy indices with same name [%s]", indexNode.getName()));
                copyBuffer.indices.clear();
                return;
            }

            copyBuffer.indices.add(indexNode);
        }

        Dialogs.showRememberedChoice(
                appWindow.getShell(), "Copy Indices", "How to copy indices between databases:\n\nRight-click your target collection, then choose \"Paste Index\".",
                2, "copy_indices", new String[]{IDialogConstants.OK_LABEL},
                0, -1);
    }

    /**
     * Captures system collections. Each must be copyable and all must share one database;
     * otherwise the buffer is left empty with no message.
     */
    public void copySystemCollections() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) return;

        copyBuffer = new CopyBuffer();
        DatabaseNode database = null;
        for (Object nd : selected) {

            if (nd instanceof SystemCollectionNode) {
                SystemCollectionNode coll = (SystemCollectionNode) nd;

                if (coll.isCopyable()) {
                    copyBuffer.systemCollections.add(coll);

                    if (database == null) {
                        database = coll.getDatabase();
                    } else if (database != coll.getDatabase()) {
                        copyBuffer.systemCollections.clear();
                        return;
                    }

                } else {
                    copyBuffer.systemCollections.clear();
                    return;
                }
            } else {
                copyBuffer.systemCollections.clear();
                return;
            }
        }

        Dialogs.showRememberedChoice(
                appWindow.getShell(), "Copy System Collections", "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
                2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                0, -1);
    }

    /**
     * Captures views from one database; any other node, or a second database, empties the buffer
     * silently.
     */
    public void copyViews() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) return;

        copyBuffer = new CopyBuffer();
        DatabaseNode database = null;
        for (Object nd : selected) {

            if (!(nd instanceof ViewNode)) {
                copyBuffer.views.clear();
                return;
            }

            ViewNode coll = (ViewNode) nd;
            copyBuffer.views.add(coll);

            if (database == null) {
                database = coll.getDatabase();
            } else if (database != coll.getDatabase()) {
                copyBuffer.views.clear();
                return;
            }
        }

        Dialogs.showRememberedChoice(
                appWindow.getShell(), "Copy Views", "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
                2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                0, -1);
    }

    /**
     * Captures buckets from one database under the same rules. Pasting them later resolves each
     * bucket to its files and chunks collections.
     */
    public void copyBuckets() {

        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) return;

        copyBuffer = new CopyBuffer();
        DatabaseNode database = null;
        for (Object nd : selected) {
            if (!(nd instanceof GridFsBucketNode)) {
                copyBuffer.buckets.clear();
                return;

            } else {
                GridFsBucketNode bucket = (GridFsBucketNode) nd;
                copyBuffer.buckets.add(bucket);

                if (database == null) {
                    database = bucket.getDatabase();
                } else if (database != bucket.getDatabase()) {
                    copyBuffer.buckets.clear();
                    return;
                }
            }
        }

        Dialogs.showRememberedChoice(
                appWindow.getShell(), "Copy Buckets", "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
                2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                0, -1);
    }

    /**
     * Opens the selected view for editing; other nodes are ignored.
     */
    public void openViewProperties() {

        Object src = getFirstSelected();
        if (!(src instanceof ViewNode)) return;

        ViewNode view = (ViewNode) src;
        appWindow.editView(view);
    }

    /**
     * For a selected SelectableNode, asks the window to add a view on it by connection, database
     * and name.
     */
    public void showConnectionDetails() {

        Object src = getFirstSelected();
        if (!(src instanceof SelectableNode)) return;

        SelectableNode wrp = (SelectableNode) src;
        appWindow.addViewOn(wrp.getConnection(), wrp.getDatabaseName(), wrp.getName());
    }

    /**
     * Copies the names of the selected nodes to the clipboard, one per line, joined with the
     * platform line separator. It first requires the copyName flag of the first node's type, and
     * any node that is not a DataContext aborts before anything is copied. Example: collections
     * "a" and "b" copy "a" and "b" on two lines.
     */
    public void copyNames() {

        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) return;
        if (!getSelectionState().copyName) return;

        final StringBuilder nameList = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (!(selected[i] instanceof DataContext)) return;
            if (i > 0) {
                nameList.append(System.lineSeparator());
            }

            nameList.append(((DataContext) selected[i]).getName());
        }

        ClipboardUtils.copy(nameList.toString());
    }

    /**
     * Dispatches by the first selected node's type to the same routines the shortcuts use, each
     * behind the same copy flag.
     */
    public void copySelected() {

        Object src = getFirstSelected();
        if (src instanceof DatabaseNode) {

            if (getDatabaseMenuState().copy) {
                copyDatabaseCollections();
            }

        } else if (src instanceof CollectionListNode) {

            if (getCollectionsFolderState().copy) {
                copyCollectionsFolder();
            }

        } else if (src instanceof BucketListNode) {

            if (getBucketsFolderState().copy) {
                copyBucketsFolder();
            }
        } else if (src instanceof ViewListNode) {

            if (getViewsFolderState().copy) {
                copyViewsFolder();
            }
        } else if (src instanceof SystemCollectionNode) {
            // copy system coll
            if (getSystemCollectionMenuState().copy) {
                copySystemCollections();
            }

        } else if (src instanceof CollectionNode) {
            if (getCollectionMenuState().copy) {
                copyCollections();
            }

        } else if (src instanceof ViewNode) {
            if (getViewMenuState().copy) {
                copyViews();
            }
        } else if (src instanceof GridFsBucketNode) {
            if (getBucketMenuState().copy) {
                copyBuckets();
            }
        } else if (src instanceof IndexNode) {
            if (getIndexMenuState().copy) {
                copyIndices();
            }
        }
    }

    /**
     * Copies a whole database as the buffer's root. A database with pending operations is ignored,
     * and the buffer is left untouched.
     */
    public void copyDatabaseCollections() {

        Object source = getSingleSelected();
        if (source instanceof DatabaseNode) {

            DatabaseNode db = (DatabaseNode) source;
            if (db.hasPendingOperations()) return;

            copyBuffer = new CopyBuffer();
            copyBuffer.root = db;

            Dialogs.showRememberedChoice(
                    appWindow.getShell(), "Copy Collections", "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                    2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                    0, -1);
        }
    }

    /**
     * Copies all collections of the selected folder. The folder must be loaded and hold at least
     * one collection, or the buffer is left untouched.
     */
    public void copyCollectionsFolder() {

        Object source = getSingleSelected();
        if (source instanceof CollectionListNode) {
            CollectionListNode collFolder = (CollectionListNode) source;
            if (!collFolder.isLoaded()) return;

            if (collFolder.getChildren().size() == 0) return;

            copyBuffer = new CopyBuffer();
            copyBuffer.collections = collFolder.getChildren();

            Dialogs.showRememberedChoice(
                    appWindow.getShell(), "Copy Collections", "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                    2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                    0, -1);

        }

    }

    /**
     * Same rule for the buckets folder.
     */
    public void copyBucketsFolder() {

        Object source = getSingleSelected();
        if (source instanceof BucketListNode) {
            BucketListNode collFolder = (BucketListNode) source;
            if (!collFolder.isLoaded()) return;

            if (collFolder.getChildren().size() == 0) return;

            copyBuffer = new CopyBuffer();
            copyBuffer.buckets = collFolder.getChildren();

            Dialogs.showRememberedChoice(
                    appWindow.getShell(), "Copy Buckets", "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
                    2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                    0, -1);

        }

    }

    /**
     * Same rule for the views folder.
     */
    public void copyViewsFolder() {

        Object source = getSingleSelected();
        if (source instanceof ViewListNode) {
            ViewListNode collFolder = (ViewListNode) source;
            if (!collFolder.isLoaded()) return;

            if (collFolder.getChildren().size() == 0) return;

            copyBuffer = new CopyBuffer();
            copyBuffer.views = collFolder.getChildren();

            Dialogs.showRememberedChoice(
                    appWindow.getShell(), "Copy Views", "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
                    2, "copy_collections", new String[]{IDialogConstants.OK_LABEL},
                    0, -1);

        }

    }

    /**
     * Deprecated helpers that report whether collections, or a whole database, are waiting in the
     * buffer.
     */
    @Deprecated
    public boolean hasCopiedCollections() {
        return !copyBuffer.collections.isEmpty();
    }

    @Deprecated
    public boolean hasCopiedDatabase() {
        return copyBuffer.root != null;
    }


    /**
     * Invalidates the connection's cache for one selected database or collection. Other node
     * types, several selected nodes, or a node without a connection do nothing.
     */
    public void refreshSelectedDatabase() {

        Object[] selectedItems = getSelectedData();
        if (selectedItems == null || selectedItems.length != 1) return;

        Object selectedItem = selectedItems[0];

        if (selectedItem instanceof DatabaseNode) {
            DatabaseNode db = (DatabaseNode) selectedItem;
            Connection conn = db.getConnection();
            if (conn != null) {
                conn.getCache().invalidateDatabase(db.getName());
            }
        } else if (selectedItem instanceof CollectionNode) {
            CollectionNode c = (CollectionNode) selectedItem;
            Connection conn = c.getConnection();
            if (conn != null) {
                conn.getCache().invalidateCollection(c.getDatabaseName(), c.getName());
            }
        }
    }

    /**
     * Opens a shell for the selection. A connection node gives no database, a collection gives its
     * database and name, and a database or database-bound node gives the database. Other nodes, or
     * a database with pending operations, do nothing.
     */
    void openShellForSelection() {

        Object selectedNode = getFirstSelected();
        if (selectedNode == null) return;

        DatabaseNode db = null;
        CollectionNode coll = null;
        Connection conn;

        if (selectedNode instanceof ConnectionNode) {
            conn = ((ConnectionNode) selectedNode).getConnection();
        } else {
            if (selectedNode instanceof CollectionNode) {
                coll = (CollectionNode) selectedNode;
                db = coll.getDatabase();
            } else if (selectedNode instanceof DatabaseNode) {
                db = (DatabaseNode) selectedNode;
            } else if (selectedNode instanceof DatabaseBoundNode) {
                db = ((DatabaseBoundNode) selectedNode).getDatabase();
            } else {
                return;
            }

            if (db.hasPendingOperations()) return;

            // The connection is taken through the database's connection node.
            conn = db.getConnectionNode().getConnection();
        }

        appWindow.openShellTab(appWindow.getLayoutManager(), conn, db != null ? db.getName() : null, coll != null ? coll.getName() : null);
    }


    /**
     * Needs exactly one selected node. getEditorForSelection then opens the editor, and a new
     * function is added only if an editor was returned.
     */
    private void addStoredFunction() {

        Object[] items = getSelectedData();
        if (items == null || items.length != 1) return;

        FunctionsEditor editor = getEditorForSelection();
        if (editor != null) editor.addFunction();
    }

    /**
     * Passes the names of all selected nodes, each cast to FunctionNode, to the editor opened for
     * the first one.
     */
    private void editFunction() {

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return;

        FunctionsEditor editor = getEditorForSelection();
        if (editor != null) {
            editor.editFunctions(Arrays.stream(items).map(FunctionNode.class::cast).map(SelectableNode::getName)
                    .collect(Collectors.toList()));
        }

    }

    /**
     * Asks for a new name, where null means cancelled, then renames through the function service
     * with a progress dialog. The window is told only when the service reports done as true, and
     * errors are shown in a dialog.
     */
    private void renameFunction() {

        Object[] items = getSelectedData();
        if (items == null || items.length != 1) return;

        FunctionNode function = (FunctionNode) items[0];

        String oldName = function.getName();
        String newName = FunctionDialogs.askNewName(appWindow.getShell(), oldName);
        if (newName == null) return;

        appWindow.getApp().getFunctionService()
                .renameFunction(function.getConnection(), function.getDatabaseName(), oldName, newName, FunctionDialogs.createProgress(appWindow.getShell(), "Rename function"), (Consumer<Boolean>) done -> {
                    if (done)
                        appWindow.functionRenamed(function.getConnection(), function.getDatabaseName(), oldName, newName);

                }, (Consumer<Throwable>) error -> FunctionDialogs.showError(appWindow.getShell(), error));
    }

    /**
     * Removes all selected functions in one service call, using the first function's folder for
     * connection and database. The menu enables this only when all of them share one database.
     * Nothing happens unless the user confirms.
     */
    private void removeFunctions() {

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return;

        List<FunctionNode> functions = Arrays.stream(items).map(FunctionNode.class::cast).collect(Collectors.toList());
        List<String> functionsNames = functions.stream().map(SelectableNode::getName).collect(Collectors.toList());
        FunctionListNode functionFolder = (FunctionListNode) functions.get(0).getFolder();

        String whatWillBeDeletedMessage = FunctionDialogs.removalMessage(functionsNames);
        if (!FunctionDialogs.confirmRemoval(appWindow.getShell(), whatWillBeDeletedMessage))
            return;

        appWindow.getApp().getFunctionService()
                .removeFunctions(functionFolder.getConnection(), functionFolder.getDatabaseName(),
                        functionsNames,
                        () -> appWindow.functionsRemoved(functionFolder.getConnection(), functionFolder.getDatabaseName(), functionsNames),
                        (Consumer<Throwable>) e -> Dialogs.showError(appWindow.getShell(), "Remove functions", "Failed to remove function(s).", e));
    }

    /**
     * Opens the user dialog for a new user in the selected folder's database, and tells the window
     * about the user only when the dialog ends with OK.
     */
    private void addUser() {

        Object[] items = getSelectedData();
        if (items == null || items.length != 1) return;
        UserListNode folder = (UserListNode) items[0];

        UserDialog ud = new UserDialog(appWindow.getShell(), true, appWindow.getApp().getUserService());

        ud.setTarget(folder.getConnection(), folder.getDatabaseName());

        int ret = ud.open();
        if (ret != Dialog.OK) return;

        appWindow.userAdded(folder.getConnection(), folder.getDatabaseName(), ud.getUser());
    }

    /**
     * The dialog receives the result of copy() rather than the node's own UserDefinition. After OK
     * only, the window is updated with the old name and the new definition.
     */
    private void editUser() {

        Object[] items = getSelectedData();
        if (items == null || items.length != 1) return;
        UserNode user = (UserNode) items[0];

        UserDialog ud = new UserDialog(appWindow.getShell(), false, appWindow.getApp().getUserService());

        ud.setTarget(user.getConnection(), user.getDatabaseName());
        ud.setUser(user.getUser().copy());

        int ret = ud.open();
        if (ret != Dialog.OK) return;

        appWindow.userUpdated(user.getConnection(), user.getDatabaseName(), user.getName(), ud.getUser());
    }

    /**
     * Drops the selected users after confirmation. On success every requested user is removed from
     * the tree; on failure only those dropped before it are, and the failed user's name is shown,
     * or an empty name when none is reported. Both callbacks touch widgets, and the display's
     * asyncExec is passed as the last argument.
     */
    private void dropUsers() {

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return;

        List<UserNode> users = Arrays.stream(items).map(UserNode.class::cast).collect(Collectors.toList());

        List<UserDefinition> usersCopy = users.stream().map(UserNode::getUser).collect(Collectors.toList());
        String what;
        // One user is named in the question; several are counted, as in "Drop 3 users?".
        if (usersCopy.size() == 1) {
            what = "Drop user \"" + usersCopy.get(0).getName() + "\"?";
        } else what = "Drop " + usersCopy.size() + " users?";

        if (!Dialogs.confirm(appWindow.getShell(), "Drop User", what))
            return;

        Display shellDisplay = appWindow.getShell().getDisplay();

        UserListNode usersFolder = (UserListNode) users.get(0).getFolder();

        appWindow.getApp().getUserService()
                .dropUsers(usersFolder.getConnection(), usersFolder.getDatabaseName(), usersCopy,
                        // success
                        (Consumer<List>) successfullyDone -> appWindow.usersDropped(usersFolder.getConnection(), usersFolder.getDatabaseName(),
                                (List) usersCopy.stream().map(UserDefinition::getName).collect(Collectors.toList())),
                        // failure
                        (successfullyDone, failedObject, err) -> {
                            UserDefinition failedUser = (UserDefinition) failedObject;

                            // Only the users dropped before the failure are taken out of the tree.
                            appWindow.usersDropped(usersFolder.getConnection(), usersFolder.getDatabaseName(),
                                    (List) ((List<UserDefinition>) successfullyDone).stream().map(UserDefinition::getName).collect(Collectors.toList()));

                            String failedName = "";
                            if (failedUser != null) failedName = failedUser.getName();

                            Dialogs.showError(appWindow.getShell(), "Drop Users", "Failed to drop user \"" + failedName + "\"", (Throwable) err);
                        },
                        shellDisplay::asyncExec);
    }

    /**
     * Opens the role dialog in add mode for the selected folder, seeded with an empty-named USER
     * role in the folder's database. The window hears of the role only after OK.
     */
    private void addRole() {

        RoleDefinition role;

        Object[] items = getSelectedData();

        if (items == null || items.length != 1) return;
        RoleListNode folder = (RoleListNode) items[0];

        RoleDialog ud = new RoleDialog(appWindow.getShell(), appWindow.getApp().getUserService(), RoleDialogMode.ADD_NEW_2_6);
        ud.setConnection(folder.getConnection());

        role = new RoleDefinition("", folder.getDatabaseName());
        role.setType(RoleType.USER);

        ud.setRole(role);

        int ret = ud.open();
        if (ret != Dialog.OK) return;

        appWindow.roleAdded(folder.getConnection(), folder.getDatabaseName(), ud.getRole());
    }

    /**
     * User-defined roles open for editing, all others read-only. After OK, a read-only dialog
     * changes nothing; only an edited role is reported.
     */
    private void editRole() {

        Object[] items = getSelectedData();
        if (items == null || items.length != 1) return;
        RoleNode role = (RoleNode) items[0];

        RoleDefinition def = role.getRole();

        // only user-defined roles can be edited
        RoleDialogMode mode = def.getType().equals(RoleType.USER) ? RoleDialogMode.EDIT_2_6 : RoleDialogMode.VIEW_2_6;

        RoleDialog ud = new RoleDialog(appWindow.getShell(), appWindow.getApp().getUserService(), mode);

        ud.setConnection(role.getConnection());
        ud.setRole(def);

        int ret = ud.open();
        if (ret != Dialog.OK) return;

        if (mode == RoleDialogMode.VIEW_2_6) return;

        appWindow.roleUpdated(role.getConnection(), role.getDatabaseName(), ud.getRole());
    }

    /**
     * Removes the selected roles after confirmation, using the first role's folder for connection
     * and database. Partial failures are handled as in dropUsers.
     */
    private void removeRoles() {

        Object[] items = getSelectedData();
        if (items == null || items.length == 0) return;

        List<RoleNode> roles = Arrays.stream(items).map(RoleNode.class::cast).collect(Collectors.toList());
        List<RoleDefinition> rolesCopy = roles.stream().map(RoleNode::getRole).collect(Collectors.toList());

        String what;
        if (rolesCopy.size() == 1) {
            // Example: one role named app gives "Remove role "app"?", and three give "Remove 3
            // roles?".
            what = "role \"" + rolesCopy.get(0).getName() + "\"?";
        } else what = rolesCopy.size() + " roles?";

        if (!Dialogs.confirm(appWindow.getShell(), "Remove Roles", "Remove " + what))
            return;

        Display shellDisplay = appWindow.getShell().getDisplay();

        RoleListNode rolesFolder = (RoleListNode) roles.get(0).getFolder();

        appWindow.getApp().getUserService()
                .removeRoles(rolesFolder.getConnection(), rolesCopy,
                        // success
                        (Consumer<List>) successfullyDone -> appWindow.rolesRemoved(rolesFolder.getConnection(), rolesFolder.getDatabaseName(),
                                ((List<RoleDefinition>) successfullyDone).stream().map(RoleDefinition::getName).collect(Collectors.toList())),
                        // failure
                        (successfullyDone, failedObject, err) -> {
                            RoleDefinition failedRole = (RoleDefinition) failedObject;

                            appWindow.rolesRemoved(rolesFolder.getConnection(), rolesFolder.getDatabaseName(),
                                    (List) ((List<RoleDefinition>) successfullyDone).stream().map(RoleDefinition::getName).collect(Collectors.toList()));

                            String failedName = "";
                            if (failedRole != null) failedName = failedRole.getName();

                            Dialogs.showError(appWindow.getShell(), "Remove Roles", "Failed to remove role \"" + failedName + "\"", (Throwable) err);
                        },
                        shellDisplay::asyncExec);
    }

    /** Reloads the selected database, folder or connection node from the server. */
    void refreshSelectedItem() {
        Object selected = getFirstSelected();
        if (selected instanceof DataContext) {
            // Cache invalidation runs before the refresh, so stale entries for a single selected
            // database or collection are dropped first.
            refreshSelectedDatabase();
            appWindow.getApp().refresh(((DataContext) selected).getConnection(), selected);
        }
    }

    /** Reloads the selected collection and its indexes. */
    void refreshSelectedCollection() {
        // Delegates to refreshSelectedItem, which already invalidates a collection's cache.
        refreshSelectedItem();
    }

    /** Collection tabs hear about renamed collections through this. */
    public void register(RenameListener tab) {
        renameListeners.add(tab);
    }

    public void unregister(RenameListener tab) {
        renameListeners.remove(tab);
    }

    /** Tells the registered collection tabs that a collection got a new name. */
    public void notifyRenamed(Connection conn, DatabaseNode db, CollectionNode collection, String newName) {
        // Iterates a snapshot, so a listener may unregister during its callback.
        new ArrayList<>(renameListeners).forEach(l -> l.onCollectionRenamed(conn, db, collection, newName));
    }

    /** View tabs hear about renamed views through this. */
    public void register(TabContent tab) {
        viewListeners.add(tab);
    }

    public void unregister(TabContent tab) {
        viewListeners.remove(tab);
    }

    /** Tells the registered view tabs that a view got a new name. */
    public void notifyViewRenamed(Connection conn, DatabaseNode db, ViewNode view, String newName) {
        // Same snapshot approach for view listeners.
        new ArrayList<>(viewListeners).forEach(l -> l.onViewRenamed(conn, db, view, newName));
    }

    /** Shows the node under its new name. */
    public void renameNode(DataContext node, String newName) {
        node.setName(newName);
        // The true argument also updates the node's label, so the new name shows.
        viewer.refresh(node, true);
    }

    /**
     * Returns the field itself, so callers see the buffer the tree uses.
     */
    public CopyBuffer getCopyBuffer() {
        return copyBuffer;
    }

    /**
     * Data objects of the selected items, in selection order; null when the tree is disposed.
     */
    private Object[] getSelectedData() {
        if (tree.isDisposed()) return null;

        TreeItem[] selected = tree.getSelection();
        if (selected == null) return null;

        return Arrays.stream(selected).map(Widget::getData).toArray();
    }

    /**
     * Only DataContext nodes are returned, and a disposed tree gives an empty list, so the drag
     * listener never receives null.
     */
    public List getSelectedTreeObjects() {
        if (tree.isDisposed()) return new ArrayList();

        TreeItem[] selected = tree.getSelection();
        if (selected == null) return new ArrayList();

        List result = new ArrayList();
        for (TreeItem ti : selected) {
            Object data = ti.getData();
            if (data instanceof DataContext) {
                result.add((DataContext) data);
            }
        }

        return result;
    }

    /**
     * The first node of the selection, or null when nothing is selected.
     */
    private Object getFirstSelected() {
        Object[] items = getSelectedData();
        if (items.length == 0) return null;

        return items[0];
    }

    /**
     * Null unless exactly one node is selected; single-item actions use this to ignore multiple
     * selections.
     */
    private Object getSingleSelected() {
        Object[] items = getSelectedData();
        if (items.length != 1) return null;

        return items[0];
    }

    /**
     * True when the DataContext items have at most one distinct connection. Other items are
     * ignored, so a selection with no DataContext also passes. Example: collections of conn1 and
     * conn2 give two distinct values, hence false.
     */
    private boolean allSameConnection(Object[] items) {
        return Arrays.stream(items).filter(o -> o instanceof DataContext)
                .map(o -> ((DataContext) o).getConnection()).distinct().count() <= 1L;
    }

    /**
     * Counts only DatabaseBoundNode items, so nodes not bound to a database do not affect the
     * result.
     */
    private boolean allSameDatabase(Object[] items) {
        return Arrays.stream(items).filter(o -> o instanceof DatabaseBoundNode)
                .map(o -> ((DatabaseBoundNode) o).getDatabase()).distinct().count() <= 1L;
    }

    /**
     * Finds the open connection whose config id matches, or returns null.
     */
    public Connection getConnectionById(UUID connId) {

        TreeItem matchingTreeItem = findTreeItem(connId);
        if (matchingTreeItem != null && matchingTreeItem.getData() instanceof ConnectionNode) {
            return ((ConnectionNode) matchingTreeItem.getData()).getConnection();
        }

        return null;
    }

    /**
     * Searches only top-level items and compares config ids with equals; a disposed tree gives
     * null.
     */
    private TreeItem findTreeItem(UUID connId) {

        Tree tree = getTree();
        if (AsyncUtils.isDisposed(tree)) return null;

        for (TreeItem top : tree.getItems()) {
            Object data = top.getData();

            if (data instanceof ConnectionNode) {
                if (((ConnectionNode) data).getConnection().getConfig().getId().equals(connId))
                    return top;
            }
        }

        return null;
    }

    /**
     * The tree is always persisted.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * The same id open2 loads from.
     */
    @Override
    public String getPersistenceId() {
        return "OpenConnectionsTree";
    }

    /**
     * A fresh state, filled by writeState.
     */
    public final TreeState createState() {
        TreeState su = new TreeState();

        writeState(su);

        return su;
    }

    /**
     * Saves one entry per top-level connection node: the node's own saved state plus its
     * "expanded" flag, all under "connectionNodes", the key restoreState reads.
     */
    public void writeState(TreeState s) {

        List nodes = new ArrayList();

        for (TreeItem ti : getTree().getItems()) {
            if (!(ti.getData() instanceof ConnectionNode)) continue;

            ConnectionNode node = (ConnectionNode) ti.getData();
            NodeState pState = new NodeState(node.saveState(s));
            pState.put("expanded", ti.getExpanded());

            nodes.add(pState.getState());
        }

        s.put("connectionNodes", nodes);
    }

    /**
     * Schedules one runAsync task per saved entry. Each task restores its connection node, and
     * only then adds it, refreshes and expands it.
     */
    public void restoreState(TreeState s) {

        ((List<Object>) s.get("connectionNodes")).stream().map(NodeState::new)
                .forEach(nSu -> runAsync(() -> {

                    // create connection node
                    StateBag b = new StateBag();

                    // A node that cannot be restored comes back as null and is skipped, and so is
                    // one whose connection the tree holds already; the view is still refreshed.
                    ConnectionNode node = (ConnectionNode) Persistable.restore(ConnectionNode.class, nSu.getState(), b);
                    if (node != null && appWindow.getApp().findOpenConnection(node.getConnection().getConfig().getId()) == null) {
                        // The node must be in the controller's list, and the viewer refreshed,
                        // before setExpandedState, because the viewer can only expand an element
                        // it already shows.
                        appWindow.getApp().getConnectionNodes().add(node);
                        viewer.refresh();

                        // writeState always stores this flag, so entries it produced unbox
                        // cleanly.
                        if ((Boolean) nSu.get("expanded")) {
                            viewer.setExpandedState(node, true);
                        }
                    }

                    // Runs for every entry, restored or skipped, focusing the tree and notifying
                    // listeners each time.
                    refreshView(true);
                }));
    }

    /**
     * Returns the same state as createState.
     */
    @Override
    public PersistedState saveState() {
        return createState();
    }

    /**
     * Each add and remove pair below works on its own listener set.
     */
    public void addPasteListener(ConnectionAwareTab listener) {
        pasteListeners.add(listener);
    }

    public void addTreeListener(ConnectionAwareTab listener) {
        treeListeners.add(listener);
    }

    public void addStateListener(ConnectionAwareTab listener) {
        stateListeners.add(listener);
    }

    public void removeTreeListener(ConnectionAwareTab listener) {
        treeListeners.remove(listener);
    }

    public void removeStateListener(ConnectionAwareTab listener) {
        stateListeners.remove(listener);
    }

    public void removePasteListener(ConnectionAwareTab listener) {
        pasteListeners.remove(listener);
    }

    private static final String TREE_ID = "OpenConnectionsTree";
}

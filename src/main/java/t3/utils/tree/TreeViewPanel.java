package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.ConnectionConfig;
import t3.utils.opentree.ConnectionTreeContentProvider;
import t3.utils.opentree.ConnectionTreeLabelProvider;
import t3.utils.opentree.DataContext;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ChangeListener;

/**
 * A panel with the open-connections tree: the viewer with its content and label providers, a
 * context menu built anew each time it opens, and Enter or double-click opening the selection.
 */
public abstract class TreeViewPanel extends Composite {

    public final TreeViewer viewer;
    public final Tree tree;
    protected final ConnectionTreeContentProvider contentProvider;

    protected TreeViewPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // SWT.MULTI allows several selected nodes, so getSelectedItems may return more than one.
        viewer = new TreeViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        tree = viewer.getTree();
        contentProvider = new ConnectionTreeContentProvider(viewer, ConnectionTreeContentProvider.FLAG_INDEXES
                | ConnectionTreeContentProvider.FLAG_VIEWS | ConnectionTreeContentProvider.FLAG_FUNCTIONS);
        // The folder flags are set before the content provider is attached, so the first fill
        // already follows the preferences.
        showFolders();
        viewer.setContentProvider(contentProvider);
        // The listener hears every settings change; only these three keys rebuild the folders.
        ChangeListener folders = keys -> {
            if (keys.contains("showFunctions") || keys.contains("showUsers") || keys.contains("showRoles")) {
                // The change may arrive on any thread; runAsync moves the work to the UI thread
                // and drops it once the tree is disposed.
                runAsync(() -> {
                    showFolders();
                    viewer.refresh();
                });
            }
        };
        AppSettings.getInstance().addListener(folders);
        // Removing the listener on dispose keeps the settings singleton from calling into a
        // disposed panel.
        addDisposeListener(e -> AppSettings.getInstance().removeListener(folders));
        viewer.setLabelProvider(new ConnectionTreeLabelProvider());
        // With hash lookup, tree elements need consistent equals and hashCode.
        viewer.setUseHashlookup(true);

        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        // The menu is rebuilt on each SWT.Show, so its entries follow the selection at the moment
        // it opens.
        menu.addListener(SWT.Show, e -> buildContextMenu(menu));
        viewer.addDoubleClickListener(e -> activateSelected());
    }

    /** Shows the nodes of the list (the open connections) as the tree's top level. */
    public void setInput(Object input) {
        viewer.setInput(input);
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public Tree getTree() {
        return tree;
    }

    public Control getControl() {
        return tree;
    }

    public TreeItem[] getSelectedItems() {
        // A disposed tree gives an empty array, never null.
        return tree.isDisposed() ? new TreeItem[0] : tree.getSelection();
    }

    public boolean isFocused() {
        return !tree.isDisposed() && tree.isFocusControl();
    }

    /** The saved settings of the connection the node belongs to. */
    public ConnectionConfig getConnectionConfig(Object node) {
        // The node must be a DataContext; any other node throws ClassCastException.
        return ((DataContext) node).getConnection().getConfig();
    }

    /** Runs the job on the UI thread after the current event; nothing runs once the tree is gone. */
    protected void runAsync(Runnable job) {
        getDisplay().asyncExec(() -> {
            if (!tree.isDisposed()) {
                job.run();
            }
        });
    }

    /** Shows the functions, users and roles folders as the preferences set them. */
    private void showFolders() {
        AppSettings settings = AppSettings.getInstance();
        contentProvider.setShowFunctions(settings.isShowFunctions());
        contentProvider.setShowUsers(settings.isShowUsers());
        contentProvider.setShowRoles(settings.isShowRoles());
    }

    /** Re-lays out the panel after nodes were expanded or collapsed. */
    public void updateTreeLayout() {
        if (!isDisposed()) {
            layout(true, true);
        }
    }

    /** Enter or double-click: opens the selected node. */
    public abstract void activateSelected();

    protected abstract void openItem(Object node);

    /** Fills the context menu for the current selection; the menu is empty when it opens. */
    protected abstract void buildContextMenu(Menu menu);
}

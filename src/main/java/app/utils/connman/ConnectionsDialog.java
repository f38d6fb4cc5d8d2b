/*
 * Lists saved folders and connections in a tree panel and, in MANAGE mode, adds buttons, a license
 * notice and a right-click shortcut menu that call into ConnectionManager. Every action reads the
 * tree viewer's current selection: single() yields exactly one non-folder connection, selection()
 * the whole list. setItems, part of DialogHost, puts the source's groups ahead of the given items
 * and stores the list; showItems pushes it into the panel only once the panel exists, so setItems
 * works before or after the dialog area is built. OK keeps the chosen connections in selected for
 * getSelectedConfigs and getSelection.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import mongo.utils.InsertionMode;
import t3.utils.help.UiAction;

/**
 * The connection manager: the saved connections by group, with a filter, and buttons to add, edit,
 * clone and delete them, make folders and assign quick-connect shortcuts. In select mode it only
 * picks one connection.
 */
public class ConnectionsDialog extends Dialog implements DialogHost {

    private final ConnectionManager manager;
    private final DialogMode mode;
    private ConnectionTreePanel panel;
    /**
     * Groups followed by connections, as built by setItems; held here so it can be shown once the
     * panel exists.
     */
    private List items = new ArrayList();
    /**
     * Reselected after each showItems; null selects nothing.
     */
    private ConnectionConfig initialSelection;
    /**
     * Starts empty and is replaced on every OK press, including one that okPressed then refuses.
     */
    private List<ConnectionConfig> selected = new ArrayList<>();

    public ConnectionsDialog(Shell parent, ConnectionManager manager) {
        this(parent, manager, DialogMode.MANAGE);
    }

    public ConnectionsDialog(Shell parent, ConnectionManager manager, DialogMode mode) {
        super(parent);
        this.manager = manager;
        this.mode = mode;
        // Lets the user resize and maximize the window; the tree's GridData fills the area, so it
        // grows with it.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(mode == DialogMode.SELECT ? "Select Connection" : "Connection Manager");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Buttons and the license notice exist only in MANAGE mode; SELECT mode shows just the
        // tree.
        if (mode == DialogMode.MANAGE) {
            Composite buttons = new Composite(area, SWT.NONE);
            buttons.setLayout(new GridLayout(6, false));
            // The new connection goes into the folder found by selectedGroupId, or into no folder
            // (null) when nothing is selected.
            button(buttons, "New Connection", () -> manager.createConnection(selectedGroupId()));
            button(buttons, "New Folder", this::newFolder);
            // Edit and Clone do nothing unless exactly one connection, not a folder, is selected.
            button(buttons, "Edit", () -> single().ifPresent(c -> manager.editConnection(c.getId())));
            button(buttons, "Clone", () -> single().ifPresent(c -> manager.cloneConnection(c.getId())));
            button(buttons, "Delete", this::delete);
            ConnectionRestrictions restrictions = manager.getRestrictions();
            // The notice appears only when the license is restricted and the restrictions ask to
            // notify the user.
            if (restrictions.isLicensed() && restrictions.shouldNotifyRestrictions()) {
                Link notice = new Link(area, SWT.WRAP);
                notice.setText("Your license allows " + restrictions.getLimit()
                        + " connections; underlined ones cannot be opened. <a>Choose connections</a>");
                // After the restriction settings close, all connections are reloaded from the
                // manager with nothing selected.
                notice.addListener(SWT.Selection, e -> {
                    restrictions.configure(getShell());
                    setItems(manager.getAllConnections(), null);
                });
            }
        }
        panel = new ConnectionTreePanel(area, true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Preferred initial size of the tree in pixels; the window can still be resized.
        data.widthHint = 760;
        data.heightHint = 420;
        panel.setLayoutData(data);
        // The same filter okPressed uses to refuse connections the license hides.
        panel.setFilter(manager.getConnectionFilter());
        InsertionMode.postLicenseNotices(panel.getActionBar());
        // Observers of the shared license events may be notified off the UI thread, so the update
        // is posted with asyncExec and skipped if the panel was disposed meanwhile.
        Observer licenseObserver = (o, arg) -> panel.getDisplay().asyncExec(() -> {
            if (!panel.isDisposed()) {
                InsertionMode.postLicenseNotices(panel.getActionBar());
            }
        });
        InsertionMode.getLicenseEvents().addObserver(licenseObserver);
        // Unregisters on dispose so the shared license events do not keep calling into a closed
        // dialog.
        panel.addDisposeListener(e -> InsertionMode.getLicenseEvents().deleteObserver(licenseObserver));
        // A double click acts like OK only on a single connection; on a folder or a multiple
        // selection it does nothing.
        panel.getViewer().addDoubleClickListener(e -> {
            if (single().isPresent()) {
                okPressed();
            }
        });
        if (mode == DialogMode.MANAGE) {
            createShortcutMenu();
        }
        // Shows any items that setItems stored before the panel was created.
        showItems();
        return area;
    }

    private void button(Composite parent, String text, Runnable action) {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.addListener(SWT.Selection, e -> action.run());
    }

    private void createShortcutMenu() {
        Menu menu = new Menu(panel.getTree());
        MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText("Quick Connect Shortcut");
        Menu sub = new Menu(item);
        item.setMenu(sub);
        // Each quick-connect type becomes one menu entry; the elements are used as UiAction.
        for (Object action : ConnectionManager.QUICK_CONNECT_TYPES) {
            MenuItem shortcut = new MenuItem(sub, SWT.PUSH);
            shortcut.setText(((UiAction) action).getDescription());
            shortcut.addListener(SWT.Selection, e -> assignShortcut((UiAction) action));
        }
        MenuItem none = new MenuItem(sub, SWT.PUSH);
        none.setText("None");
        none.addListener(SWT.Selection, e -> assignShortcut(null));
        panel.getTree().setMenu(menu);
    }

    /** Gives the selected connection the shortcut, taking it from any other connection. */
    private void assignShortcut(UiAction action) {
        // With null, only the selected connection's shortcut is cleared; with an action, it is
        // first cleared from all connections that hold it. The tree is then reloaded with the same
        // connection selected.
        single().ifPresent(config -> {
            if (action != null) {
                manager.setConnectionType(null, (ConnectionConfig[]) manager.getConnectionsByType(action).toArray(new ConnectionConfig[0]));
            }
            manager.setConnectionType(action, config);
            setItems(manager.getAllConnections(), config);
        });
    }

    private void newFolder() {
        // The validator rejects blank names, and the name is trimmed before the folder is created.
        InputDialog input = new InputDialog(getShell(), "New Folder", "Folder name:", "", t -> t.trim().isEmpty() ? "Enter a name" : null);
        if (input.open() == OK) {
            manager.createGroup(input.getValue().trim());
        }
    }

    private void delete() {
        List<ConnectionItem> chosen = selection();
        // Nothing happens when the selection is empty or the user cancels; the prompt lists all
        // selected names, e.g. "Delete Prod, Test?".
        if (!chosen.isEmpty() && MessageDialog.openConfirm(getShell(), "Delete",
                "Delete " + chosen.stream().map(ConnectionItem::getName).collect(Collectors.joining(", ")) + "?")) {
            // Folders and connections are both deleted by id; the set collapses duplicate ids.
            Set<UUID> ids = new HashSet<>();
            chosen.forEach(i -> ids.add(i.getId()));
            manager.deleteItems(ids);
        }
    }

    private List<ConnectionItem> selection() {
        // Unchecked cast: the tree's elements are treated as ConnectionItem.
        return ((IStructuredSelection) panel.getViewer().getSelection()).toList();
    }

    private java.util.Optional<ConnectionConfig> single() {
        List<ConnectionItem> s = selection();
        // Empty when nothing, several items or a folder is selected.
        return s.size() == 1 && !s.get(0).isGroup() ? java.util.Optional.of((ConnectionConfig) s.get(0)) : java.util.Optional.empty();
    }

    private UUID selectedGroupId() {
        List<ConnectionItem> s = selection();
        // Uses only the first selected item: a folder gives its own id, a connection its folder's
        // id, no selection null.
        return s.isEmpty() ? null : s.get(0).isGroup() ? s.get(0).getId() : s.get(0).getGroupId();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The OK button is the default button, so Enter triggers okPressed.
        createButton(parent, IDialogConstants.OK_ID, mode == DialogMode.SELECT ? "Select" : "Connect", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Folders are dropped, e.g. a folder plus two connections selected leaves the two
        // connections.
        selected = selection().stream().filter(i -> !i.isGroup()).map(i -> (ConnectionConfig) i).collect(Collectors.toList());
        // Connections the license filter hides.
        List<ConnectionConfig> blocked = selected.stream().filter(manager.getConnectionFilter()::isHidden).collect(Collectors.toList());
        // With no connection chosen the dialog simply stays open.
        if (selected.isEmpty()) {
            return;
        }
        // Hidden connections are refused only in MANAGE mode; in SELECT mode they can still be
        // picked. The message names only the first blocked one.
        if (!blocked.isEmpty() && mode == DialogMode.MANAGE) {
            MessageDialog.openInformation(getShell(), "Connection limit",
                    "Your license does not allow opening " + blocked.get(0).getName() + ".");
            return;
        }
        // Sort state is saved here because super.okPressed closes the dialog and disposes the
        // panel.
        panel.saveSortState();
        super.okPressed();
    }

    @Override
    public void setItems(List items, ConnectionConfig selection) {
        // Builds a new list, so the caller's list is left unchanged.
        List all = new ArrayList(manager.getSource().getGroups());
        all.addAll(items);
        this.items = all;
        this.initialSelection = selection;
        showItems();
    }

    private void showItems() {
        // The panel is null before createDialogArea and disposed after the dialog closes; in both
        // cases only the fields are updated.
        if (panel != null && !panel.isDisposed()) {
            panel.setConnections(items);
            if (initialSelection != null) {
                panel.selectItems(List.of(initialSelection));
            }
        }
    }

    @Override
    public List<ConnectionConfig> getSelectedConfigs() {
        return selected;
    }

    public ConnectionConfig getSelection() {
        // The first chosen connection, or null when none was chosen.
        return selected.isEmpty() ? null : selected.get(0);
    }

    /** The shell the connection editor opens over. */
    public Shell getEditorParent() {
        return getShell();
    }
}

/*
 * Exercises ConnectionManager and its Connection Manager dialog under a temporary 3t.home with no
 * licence record. The GUI tests open dialogs without blocking, or schedule work with
 * Display.timerExec so it runs inside the nested event loop of a modal dialog. Widgets are then
 * found by walking the control tree. whenOpen, controls and find are the shared helpers for
 * locating shells, labels and the ConnectionTreePanel.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mongo.utils.InsertionMode;
import t3.utils.help.UiAction;

class ConnectionManagerTest {

    /**
     * Read when the class is loaded, before start overwrites the property, so restoreHome can put
     * back the caller's value or clear it.
     */
    private static final String HOME = System.getProperty("3t.home");
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // No licence: earlier test classes may have left a trial record in the shared prefs root.
        Preferences.userRoot().node("t3/lic").removeNode();
        // The home property must be set before initializeApp so the application's data goes to the
        // temporary folder.
        System.setProperty("3t.home", home.toString());
        InsertionMode.initializeApp();
    }

    @AfterAll
    static void restoreHome() {
        if (HOME == null) {
            System.clearProperty("3t.home");
        } else {
            System.setProperty("3t.home", HOME);
        }
    }

    /**
     * Four connections are stored while only three are allowed without a licence, so the fourth is
     * hidden and its quick connect slot comes back empty.
     */
    @Test
    void quickConnectSkipsConnectionsPastTheLicenceLimit() {
        ConnectionManager manager = ConnectionManager.getInstance();
        List<ConnectionConfig> configs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setName("c" + i);
            manager.storeConnection(config, -1);
            configs.add(config);
        }

        manager.setConnectionType(UiAction.QUICK_CONNECT_1, configs.get(3));
        manager.setConnectionType(UiAction.QUICK_CONNECT_2, configs.get(0));

        // The assertion message records the expected limit of three connections.
        assertTrue(manager.getConnectionFilter().isHidden(configs.get(3)), "no licence: three connections");
        assertTrue(manager.getConnectionsByType(UiAction.QUICK_CONNECT_1).isEmpty());
        assertEquals(List.of(configs.get(0)), manager.getConnectionsByType(UiAction.QUICK_CONNECT_2));
    }

    @Test
    void managerDialogFiltersTheConnectionsAndEscapeClearsTheFilter() {
        Shell shell = new Shell(Display.getDefault());
        // The three names are passed straight to the dialog and are not stored in the manager.
        ConnectionsDialog dialog = openManager(shell, "prod-a", "prod-b", "dev");
        ConnectionTreePanel panel = find(dialog.getShell());

        // "PROD" matches prod-a and prod-b but not dev, which shows the filter ignores case.
        panel.getFilterText().setText("PROD");
        assertEquals("Showing 2 of 3", panel.countLabel.getText());
        // doit starts true so the test can see whether the dialog kept the Escape traversal from
        // closing the shell.
        Event escape = new Event();
        escape.character = SWT.ESC;
        escape.detail = SWT.TRAVERSE_ESCAPE;
        escape.doit = true;
        dialog.getShell().notifyListeners(SWT.Traverse, escape);

        // doit turned false means the dialog consumed Escape to clear the filter instead of
        // closing.
        assertFalse(escape.doit, "Escape only clears the filter");
        assertEquals("Showing 3 of 3", panel.countLabel.getText());
        shell.dispose();
    }

    @Test
    void managerDialogConnectsSeveralSelectedConnectionsAtOnce() {
        Shell shell = new Shell(Display.getDefault());
        ConnectionsDialog dialog = openManager(shell, "one", "two");

        // Selecting every tree row and pressing the default button must return both configs; the
        // list is printed on failure.
        find(dialog.getShell()).getTree().selectAll();
        dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());

        assertEquals(2, dialog.getSelectedConfigs().size(), dialog.getSelectedConfigs().toString());
        shell.dispose();
    }

    /**
     * An invalid port must bring up an error message and leave the stored connection list
     * unchanged.
     */
    @Test
    void aBadPortIsRefusedWithAMessageAndNothingIsSaved() {
        ConnectionManager manager = ConnectionManager.getInstance();
        // Copies the list so the end comparison is not made against the same live list.
        List<ConnectionConfig> before = new ArrayList<>(manager.getConnectionList().getItems());
        List<String> shown = new ArrayList<>();
        // The actions are queued before showDialog and createConnection, because both open modal
        // dialogs that block until closed, and only timers can act while they are open.
        whenOpen("Connection Manager", dialog -> {
            whenOpen("New Connection", editor -> {
                List<Control> fields = controls(editor);
                for (int i = 0; i < fields.size(); i++) {
                    String label = fields.get(i) instanceof Label ? ((Label) fields.get(i)).getText() : "";
                    // Each field is taken as the control right after its label in the depth-first
                    // order from controls.
                    if (label.equals("Connection name:") || label.equals("Server (host:port):")) {
                        ((Text) fields.get(i + 1)).setText(label.startsWith("Server") ? "127.0.0.1:abc" : "bad port");
                    }
                }
                // Scheduled before the default button is pressed, since that press opens the error
                // box and blocks; 300 ms later the timer reads the box's labels and closes it.
                Display.getDefault().timerExec(300, () -> {
                    Shell error = editor.getShells()[0];
                    controls(error).stream().filter(c -> c instanceof Label).forEach(c -> shown.add(((Label) c).getText()));
                    error.close();
                });
                editor.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                // Closing the editor lets createConnection return, after which the manager dialog
                // is closed and showDialog returns.
                editor.close();
            });
            manager.createConnection(null);
            dialog.close();
        });
        Shell parent = new Shell(Display.getDefault());
        manager.showDialog(parent);
        parent.dispose();

        assertTrue(shown.contains("host and port should be specified in host:port format"), shown.toString());
        // The list must equal the copy taken at the start.
        assertEquals(before, manager.getConnectionList().getItems());
    }

    /** Runs the action once a shell with the title is open. */
    private static void whenOpen(String title, Consumer<Shell> action) {
        // Checks every 200 ms for a visible shell with the exact title and reschedules itself with
        // no limit until one appears.
        Display.getDefault().timerExec(200, () -> {
            for (Shell shell : Display.getDefault().getShells()) {
                if (shell.isVisible() && shell.getText().equals(title)) {
                    action.accept(shell);
                    return;
                }
            }
            whenOpen(title, action);
        });
    }

    /**
     * Collects controls depth first, each parent before its own children, so a label's matching
     * field follows it in the list.
     */
    private static List<Control> controls(Composite parent) {
        List<Control> all = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            all.add(child);
            if (child instanceof Composite) {
                all.addAll(controls((Composite) child));
            }
        }
        return all;
    }

    /**
     * Returns the first ConnectionTreePanel found depth first, or null when the tree has none.
     */
    private static ConnectionTreePanel find(Composite parent) {
        for (Control child : parent.getChildren()) {
            ConnectionTreePanel panel = child instanceof ConnectionTreePanel ? (ConnectionTreePanel) child
                    : child instanceof Composite ? find((Composite) child) : null;
            if (panel != null) {
                return panel;
            }
        }
        return null;
    }

    /** The Connection Manager, open without blocking, listing blank connections of the given names. */
    private static ConnectionsDialog openManager(Shell shell, String... names) {
        List<ConnectionConfig> configs = new ArrayList<>();
        for (String name : names) {
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setName(name);
            configs.add(config);
        }
        ConnectionsDialog dialog = new ConnectionsDialog(shell, ConnectionManager.getInstance());
        // With blocking off, open returns at once, so the test can drive the dialog on the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Items are set after open, once the dialog's tree exists.
        dialog.setItems(configs, null);
        return dialog;
    }
}

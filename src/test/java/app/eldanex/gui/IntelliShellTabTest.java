/*
 * Runs an IntelliShellTab against an in-memory MongoServer bound to a local port and checks what
 * the tab writes to its output pane. Each test builds a ConnectionConfig, connects through
 * MongoConnector, and reaches the tab's widgets by child position. It then sends key or validation
 * events and spins the SWT event loop through pump until a condition holds. The shell and server
 * are torn down in finally blocks so a failed assertion does not leave the port bound or the
 * window open.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.shell.MongoShellPreferencesPage;
import t3.utils.settings.AppSettings;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellSources;

/** Drives npm's mongosh, found on the PATH, with the IntelliShell run shortcuts. */
class IntelliShellTabTest {

    /**
     * F6 runs the statement under the cursor, F9 runs the selection and F5 runs the whole script,
     * each checked on the same three-line script.
     */
    @Test
    void runShortcutsRunTheStatementAtTheCursorTheSelectionAndTheScript() throws Exception {
        // bind() picks a free port, which is then passed to the connection config, so tests do not
        // clash over a fixed port.
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Shell shell = new Shell(Display.getDefault());
        try {
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setName("local");
            config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
            // Points the connection at the shell source that ShellSources resolves from the PATH.
            config.setShellSettings(false, ShellSources.pathSource(), false, "");
            Connection connection = MongoConnector.getInstance().connect(config);
            IntelliShellTab tab = new IntelliShellTab(shell, connection, "shop", null, null);
            // The tab's layout is relied on by index: the run button comes first, then a SashForm
            // holding the script editor and then the output pane.
            Button run = (Button) tab.getChildren()[0];
            Text script = (Text) ((SashForm) tab.getChildren()[1]).getChildren()[0];
            Text output = (Text) ((SashForm) tab.getChildren()[1]).getChildren()[1];
            // The run button is used as the readiness signal, so nothing is pressed before the
            // shell has started.
            pump(run::getEnabled);
            script.setText("10 + 1;\n20 + 2;\n30 + 3;\n");

            // "10 + 1;\n" takes offsets 0 to 7, so offset 9 lies inside "20 + 2;" and F6 must
            // print 22.
            script.setSelection(9);
            assertEquals("22", press(SWT.F6, script, output, run));
            // The third line starts at offset 16, so the range 16 to 22 covers exactly "30 + 3"
            // and F9 must print 33.
            script.setSelection(16, 22);
            assertEquals("33", press(SWT.F9, script, output, run));
            script.setSelection(0);
            assertEquals("11\n22\n33", press(SWT.F5, script, output, run));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /**
     * With no shell source chosen, pressing OK in the preferences page must still let a new tab
     * start the shell and report a connection.
     */
    @Test
    void aNewTabStillStartsTheShellAfterOkInPreferencesWithNoShellChosen() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        ShellSource before = settings.getShellSource();
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Shell shell = new Shell(Display.getDefault());
        try {
            // Clears the stored shell source; the original is kept in before and put back in
            // finally because AppSettings is a shared singleton.
            settings.setShellSource(null, true);
            MongoShellPreferencesPage page = new MongoShellPreferencesPage();
            page.createControl(shell);
            // Runs the page's validation the way OK would, with the empty choice in place.
            page.validate();
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
            IntelliShellTab tab = new IntelliShellTab(shell, MongoConnector.getInstance().connect(config), "shop", null, null);
            Text output = (Text) ((SashForm) tab.getChildren()[1]).getChildren()[1];
            // The first output line is not checked; the test waits until a second line exists,
            // which must read "Connected.".
            pump(() -> output.getText().lines().count() > 1);
            assertEquals("Connected.", output.getText().lines().skip(1).findFirst().get());
        } finally {
            settings.setShellSource(before, true);
            shell.dispose();
            server.shutdownNow();
        }
    }

    /** Presses the key in the script and returns what the run appends to the output. */
    private static String press(int key, Text script, Text output, Button run) throws InterruptedException {
        // The character count before the key press marks where this run's output starts, so
        // earlier runs are cut off by the substring below.
        int before = output.getCharCount();
        Event event = new Event();
        event.keyCode = key;
        // notifyListeners calls the script's KeyDown listeners directly, with no real keyboard
        // input involved.
        script.notifyListeners(SWT.KeyDown, event);
        pump(run::getEnabled);
        return output.getText().substring(before).trim();
    }

    /**
     * Spins the SWT event loop until done returns true or 20000 ms pass; on timeout it returns
     * quietly and the caller's assertion reports the failure.
     */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is queued, and the 20 ms sleep keeps the
            // loop from spinning the CPU while the shell works.
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }
}

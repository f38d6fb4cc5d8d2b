/*
 * Runs the application's start path in a separate JVM, each time with its own fresh user.home. One
 * run is untouched and one has a trial installed 31 days in the past. Inside the child, a daemon
 * thread posts an answer routine to the UI thread every 500 ms. That routine confirms the welcome
 * dialog, closes every other dialog, and closes the main window once nothing else is showing.
 * Driver exits 0 only when the main window showed with a licence active, otherwise 3. The ended
 * trial is expected to exit 255, a code Driver never returns itself.
 */
package t3.eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import mongo.utils.Environment;
import mongo.utils.InsertionMode;
import t3.common.lic.LicenseContext;
import t3.common.lic.LicenseManager;

/**
 * The start class run as a new user runs it: its own JVM with the start flag and a fresh home
 * (settings, trial record and Java preferences live there).
 */
class StartPathTest {

    @Test
    void freshHomeGetsTheTrialAndTheMainWindowAnEndedTrialWithoutKeyExits(@TempDir Path dir) throws Exception {
        // Worked outcome: the fresh home must reach the main window with the trial active and exit
        // 0.
        assertEquals(0, start(dir.resolve("fresh"), false));
        assertEquals(255, start(dir.resolve("ended"), true));
    }

    private static int start(Path home, boolean endedTrial) throws Exception {
        // user.home points the child at the temporary directory, so the real user's settings and
        // preferences are never read. inheritIO sends the child's output to the test's console.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:+DisableAttachMechanism", "-Duser.home=" + home, "-cp", classPath(),
                Driver.class.getName(), String.valueOf(endedTrial)).inheritIO().start();
        // destroyForcibly kills a hung child before the assertion fails; on a finished process it
        // changes nothing. The assertion must come before exitValue, which throws while the
        // process is still running.
        boolean ended = process.waitFor(150, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(ended);
        return process.exitValue();
    }

    private static String classPath() throws Exception {
        StringJoiner path = new StringJoiner(File.pathSeparator);
        // Collects the URLs of every URLClassLoader up the chain and then appends java.class.path.
        // On current JDKs the application loader is not a URLClassLoader, so the property supplies
        // the entries there; duplicates do no harm.
        for (ClassLoader loader = StartPathTest.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    path.add(Path.of(url.toURI()).toString());
                }
            }
        }
        return path.add(System.getProperty("java.class.path")).toString();
    }

    /**
     * Runs the start class while a user answers it: OK to the welcome, every other dialog closed,
     * and the main window closed once it is the only window; exits 0 if the main window (menus,
     * connection tree) showed and a licence is active.
     */
    public static final class Driver {
        /**
         * Set by answer when it closes the main window and read once Studio3TApp.main has
         * returned.
         */
        private static volatile boolean mainWindowShown;

        public static void main(String[] args) throws Exception {
            if (Boolean.parseBoolean(args[0])) {
                // Backdated 31 days so the trial is already over when the application starts.
                Instant start = Instant.now().minus(Duration.ofDays(31));
                new LicenseManager(new LicenseContext(Environment.getCurrentVersion(), start, start)).installInitialTrial();
            }
            // Studio3TApp.main runs on this thread, so it becomes the SWT UI thread; findDisplay
            // returns null until that display exists, and the loop just sleeps meanwhile.
            Thread ui = Thread.currentThread();
            Thread user = new Thread(() -> {
                while (true) {
                    Display display = Display.findDisplay(ui);
                    try {
                        if (display != null) {
                            // Widgets may only be touched on the UI thread, so answer is posted
                            // there rather than run here.
                            display.asyncExec(() -> answer(display));
                        }
                        // Any exception, such as posting to a disposed display, is swallowed. The
                        // loop never ends, and the daemon flag keeps it from holding the JVM open.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        // the display went away between two answers
                    }
                }
            });
            user.setDaemon(true);
            user.start();
            Studio3TApp.main(new String[0]);
            // Reached only if the application returns normally; requires both that the main window
            // showed and that a licence is active.
            System.exit(mainWindowShown && InsertionMode.hasActiveLicense() ? 0 : 3);
        }

        private static void answer(Display display) {
            AppWindow window = AppWindow.getInstance();
            Shell main = window == null ? null : window.getShell();
            boolean dialogs = false;
            for (Shell shell : display.getShells()) {
                // The main window and hidden or disposed shells are skipped, so only open dialogs
                // count.
                if (shell == main || shell.isDisposed() || !shell.isVisible()) {
                    continue;
                }
                dialogs = true;
                if (shell.getText().startsWith("Welcome")) {
                    // Sends a selection event to the default button, as a click on it would.
                    shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                } else {
                    shell.close();
                }
            }
            // The main window is closed only in a pass that found no dialog, so every dialog is
            // answered first.
            if (!dialogs && main != null && !main.isDisposed() && main.isVisible()) {
                // Recorded before closing, while the menu bar and tree view can still be checked.
                mainWindowShown = main.getMenuBar() != null && window.getTreeView() != null;
                main.close();
            }
        }
    }
}

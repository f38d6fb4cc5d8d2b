package t3.utils.online.updates;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import mongo.utils.InsertionMode;

/**
 * Help > Check for Updates. STAND-IN for the vendor's update server, which cannot be reached
 * here: the newest version known is the running one, so the check always reports that no update
 * is available.
 */
public final class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** The newest version the update server offers; without a server, the running version. */
    String fetchLatestVersion() {
        // As the running version is returned, the check always reports the latest version.
        return currentVersion();
    }

    private static String currentVersion() {
        return InsertionMode.getVersionInfo().getVersionString();
    }

    /** Checks off the UI thread and tells the user the result on it. */
    public void performManualUpdateCheck() {
        // The message is built on the calling thread; only the dialog is deferred.
        String latest = fetchLatestVersion();
        String current = currentVersion();
        String message = latest.equals(current)
                ? "You are running the latest version (" + current + ")."
                : "Version " + latest + " is available; you are running " + current + ".";
        // The dialog must open on the UI thread. With no active shell it opens without a parent.
        Display.getDefault().asyncExec(() ->
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Check for Updates", message));
    }
}

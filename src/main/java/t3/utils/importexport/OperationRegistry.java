package t3.utils.importexport;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps the ids of running operations so that one operation is not started twice at once.
 */
final class OperationRegistry {

    private static final OperationRegistry INSTANCE = new OperationRegistry();

    /**
     * Ids are compared by equals and hashCode, so equal ids count as the same operation.
     */
    private final Set<Object> running = new HashSet<>();

    static OperationRegistry getInstance() {
        return INSTANCE;
    }

    /** Marks the id as running; when it already runs, shows the message and returns false. */
    synchronized boolean tryStart(Object id, String kind, String message) {
        // Set.add returns false when the id is already present, i.e. the operation is running.
        if (running.add(id)) {
            return true;
        }
        Display display = Display.getDefault();
        // The dialog is posted to the UI thread, so this may be called from any thread and returns
        // before it shows.
        display.asyncExec(() -> MessageDialog.openInformation(display.getActiveShell(), "Cannot start " + kind, message));
        return false;
    }

    /**
     * Must be called with the same id when the operation ends, or it can never be started again.
     */
    synchronized void finish(Object id) {
        running.remove(id);
    }
}

/*
 * Checks that query history persists to disk in a temporary home folder and that choosing an entry
 * in ManagerDialog applies it. The test points the "3t.home" system property at the temp folder,
 * fills a store with capacity 2, and re-reads the stored items through a second store. It then
 * opens the dialog without blocking and pumps the SWT event loop until the table is filled.
 * Finally it simulates a default selection on the table and checks the applied item and that the
 * dialog closed.
 */
package t3.utils.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.history.HistoryStore;
import t3.eldanex.gui.history.ItemProvider;
import t3.eldanex.gui.history.QueryItem;

class ManagerDialogTest {

    /**
     * Depth-first search through the control tree, returning the first Table found or null when
     * there is none.
     */
    private static Table findTable(Control control) {
        if (control instanceof Table) {
            return (Table) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Table found = findTable(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the SWT event loop until the condition holds, for at most 5000 ms. It returns quietly
     * on timeout, so a slow dialog shows up as a failed assertion afterwards.
     */
    private static void spinUntil(Display display, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is waiting, and sleep then parks the
            // thread instead of spinning.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    @Test
    void historyIsKeptOnDiskAndTheChosenEntryIsApplied(@TempDir Path home) {
        // The previous value is kept so finally can restore it, or clear the property if none was
        // set.
        String before = System.getProperty("3t.home");
        System.setProperty("3t.home", home.toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            // Capacity 2, so of the three distinct queries added only two can remain.
            HistoryStore history = new HistoryStore("history.xml", 2) { };
            history.add(new QueryItem("{a: 1}", Instant.ofEpochSecond(1)));
            history.add(new QueryItem("{b: 2}", Instant.ofEpochSecond(2)));
            history.add(new QueryItem("{c: 3}", Instant.ofEpochSecond(3)));
            history.add(new QueryItem("{b: 2}", Instant.ofEpochSecond(4)));
            // A second store reads the same file, which shows the entries were written to disk.
            // The expected result has the newest entry first: the re-added {b: 2} moves to the
            // front instead of appearing twice, and {a: 1} drops out as the oldest.
            List<QueryItem> reread = new HistoryStore("history.xml", 2) { }.searchItems("");
            assertEquals(List.of(new QueryItem("{b: 2}", null), new QueryItem("{c: 3}", null)), reread);

            List<QueryItem> applied = new ArrayList<>();
            // Both apply callbacks add to the same list, so any path that applies an entry is
            // recorded.
            ManagerDialog dialog = new ManagerDialog(shell, QueryManagerTab.COLLECTION_TAB, SubTab.HISTORY, Optional.empty(),
                    history, new ItemProvider("bookmarks.xml") { }, applied::add, null, null, applied::add);
            // Without this, open would block until the dialog closed and the test could not go on.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Table table = findTable(dialog.getShell());
            // Waits until both history rows are shown and one is selected before the dialog is
            // driven.
            spinUntil(display, () -> table.getItemCount() == 2 && table.getSelectionCount() == 1);

            // A default selection (double-click or Enter) applies the selected row. The test
            // expects the newest entry, {b: 2}, and then the dialog to close, which disposes the
            // table.
            table.notifyListeners(SWT.DefaultSelection, new Event());
            assertEquals(List.of(new QueryItem("{b: 2}", null)), applied);
            assertTrue(table.isDisposed());
        } finally {
            shell.dispose();
            if (before == null) {
                System.clearProperty("3t.home");
            } else {
                System.setProperty("3t.home", before);
            }
        }
    }
}

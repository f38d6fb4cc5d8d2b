/*
 * Lets the user pick a script in a file dialog, reads the whole file as UTF-8 and hands the path
 * and text to the tab. Errors while reading are sent to the tab's error report instead of
 * propagating.
 */
package t3.eldanex.gui.sqltab;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Opens a SQL script file into the editor, starting in the folder of the last script.
 */
final class OpenScriptListener extends SelectionAdapter {
    private final SqlTab tab;
    private final ToolItem button;

    OpenScriptListener(SqlTab tab, ToolItem button) {
        this.tab = tab;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(button.getParent().getShell(), SWT.OPEN);
        // The filters pair up by index with the names below: SQL files first, then all files.
        dialog.setFilterExtensions(new String[]{"*.sql", "*"});
        dialog.setFilterNames(new String[]{"SQL scripts (*.sql)", "All files"});
        String last = tab.createStateKey().getLastPath();
        if (last != null) {
            // The dialog starts in the folder of the last path; for example, "scripts/report.sql"
            // starts it in "scripts".
            dialog.setFilterPath(new File(last).getParent());
        }
        String path = dialog.open();
        // Null means the dialog was cancelled.
        if (path == null) {
            return;
        }
        try {
            tab.setScript(path, Files.readString(new File(path).toPath(), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            tab.onError("Unable to open " + path, ex);
        }
    }
}

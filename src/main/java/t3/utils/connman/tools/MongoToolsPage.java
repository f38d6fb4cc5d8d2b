/*
 * A preferences page with a text field for the MongoDB tools folder, a browse button that fills
 * it, and a table that marks four tools as found or not found. Every edit of the field, including
 * a browse choice, rebuilds the table by checking the folder for each tool's file, with or without
 * .exe. validate rejects a folder that does not exist; otherwise it stores the trimmed path in
 * AppSettings, or null when blank.
 */
package t3.utils.connman.tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.preferences.ApplyResult;
import t3.utils.gui.preferences.PreferencesPage;
import t3.utils.gui.preferences.PreferencesSection;
import t3.utils.settings.AppSettings;

/**
 * The folder of the MongoDB command line tools, with the state of each tool found there.
 */
public class MongoToolsPage implements PreferencesPage {
    /**
     * Order matters: selectCommand expects mongodump at row 0 and mongorestore at row 1.
     */
    private static final String[] TOOLS = {"mongodump", "mongorestore", "mongoexport", "mongoimport"};
    private Text folderText;
    private Table toolsTable;

    @Override
    public Composite createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns (label, text field, button); the table spans all three.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        composite.setLayout(layout);
        new Label(composite, SWT.NONE).setText("MongoDB tools folder:");
        folderText = new Text(composite, SWT.BORDER);
        folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        String path = AppSettings.getInstance().getMongoToolsPath();
        // A null stored path shows as an empty field.
        folderText.setText(path == null ? "" : path);
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            // open returns null when the dialog is cancelled, which leaves the field unchanged.
            String folder = new DirectoryDialog(composite.getShell()).open();
            if (folder != null) {
                folderText.setText(folder);
            }
        });
        toolsTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        toolsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        // The listener is added after the table exists because refresh uses the table. The text
        // set earlier fired no event, so the explicit refresh fills the table for the initial
        // folder.
        folderText.addModifyListener(e -> refresh());
        refresh();
        return composite;
    }

    /** Lists each tool with whether the folder holds it. */
    @Override
    public void refresh() {
        // Rows are rebuilt from scratch on each call, in TOOLS order.
        toolsTable.removeAll();
        for (String tool : TOOLS) {
            new TableItem(toolsTable, SWT.NONE).setText(tool + (toolFile(tool) != null ? ": found" : ": not found"));
        }
    }

    private Path toolFile(String tool) {
        String folder = folderText.getText().trim();
        if (folder.isEmpty()) {
            return null;
        }
        // The bare name is tried before the .exe name, so either naming counts as found.
        for (String name : new String[] {tool, tool + ".exe"}) {
            Path file = Paths.get(folder, name);
            // Only regular files count; a directory with the tool's name does not.
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    /** Selects the row of mongodump or mongorestore. */
    public void selectCommand(PreferencesSection section) {
        // Any section other than MONGORESTORE selects row 0.
        toolsTable.setSelection(section == PreferencesSection.MONGORESTORE ? 1 : 0);
    }

    @Override
    public ApplyResult validate() {
        String folder = folderText.getText().trim();
        // A blank folder passes the check and clears the setting.
        if (!folder.isEmpty() && !new File(folder).isDirectory()) {
            // The third argument is a lambda that puts focus back on the field.
            return new ApplyResult("MongoDB Tools", "The folder does not exist:\n" + folder, () -> folderText.setFocus());
        }
        // Saving happens inside validate and only after the folder check passes; the method then
        // returns null.
        AppSettings.getInstance().setMongoToolsPath(folder.isEmpty() ? null : folder);
        return null;
    }
}

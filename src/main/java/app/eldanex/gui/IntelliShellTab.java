/*
 * Pairs a script editor with the output of a mongo shell process that is started on a background
 * thread when the tab is built and stopped when the tab is disposed. The Run button serves as a
 * busy flag: it is enabled only after the shell has started, disabled while a command runs and
 * enabled again when the answer arrives. runText only sends text while Run is enabled. Both worker
 * threads hand their widget updates to AsyncUtils.asyncExec instead of touching widgets
 * themselves. The ScriptEditor methods track the file path and a dirty flag that is set by any
 * edit.
 */
package app.eldanex.gui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection;
import app.utils.connman.NullCallback;
import mongo.utils.NamedThread;
import mongo.utils.ScriptEditor;
import t3.process.ShellProcessFactory;
import t3.utils.async.components.ActiveComponent;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.gui.TabType;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.script.parser.grammar.ScriptParser;
import t3.utils.shell.MongoShellImpl;
import t3.utils.swt.AsyncUtils;

/**
 * IntelliShell: a script editor over the output of a mongo shell process started for the
 * connection (or one member of it). Run sends the selection, or the whole script, to the shell; the
 * IntelliShell run shortcuts of the preferences also send the statement at the cursor.
 */
public class IntelliShellTab extends ActiveComponent implements ScriptEditor {

    /**
     * One shared tab type for all IntelliShell tabs, identified by the string "IntelliShellTab".
     */
    private static final TabType TAB_TYPE = new TabType() {
        @Override
        public String getType() {
            return "IntelliShellTab";
        }
    };

    private final MongoShellImpl shell;
    private final Text script;
    private final Text output;
    private final Button run;
    private String filePath;
    private boolean dirty;
    private boolean saveRequested;

    IntelliShellTab(Composite parent, Connection connection, String database, String collection,
            Supplier<ConnectionEntry> member) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        run = new Button(this, SWT.PUSH);
        run.setText("Run");
        // Run starts disabled, so nothing can be sent before the start thread reports a running
        // shell.
        run.setEnabled(false);
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        script = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        output = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        if (collection != null && !collection.isEmpty()) {
            // Prefills a query for the collection, for example db.getCollection("orders").find({})
            // for "orders". This happens before the modify listener is added, so the prefilled
            // text does not mark the script dirty.
            script.setText("db.getCollection(\"" + collection + "\").find({})");
        }
        run.addListener(SWT.Selection, e -> runScript());
        ActionBinder.attach(script, createEditorKeyBindings());
        script.addModifyListener(e -> dirty = true);
        // The callback passed to the shell only disables Run, through AsyncUtils.asyncExec.
        shell = new MongoShellImpl(connection, database, () -> AsyncUtils.asyncExec(this, () -> run.setEnabled(false)),
                ShellProcessFactory.getDefault(), member);
        // Stops the shell process when the tab's widget is disposed.
        addDisposeListener(e -> shell.stop(true));
        output.setText("Starting shell ...\n");
        // Starting the shell runs on its own thread so the UI does not wait for the process.
        // Success or failure only chooses the message that is appended to the output.
        new NamedThread(() -> {
            String message;
            try {
                shell.start(new NullCallback());
                message = "Connected.\n";
            } catch (Exception e) {
                Logger.warn(e, "IntelliShell failed to start");
                message = "Cannot start the shell: " + e.getMessage() + "\n";
            }
            // message is assigned in both the try and the catch, so it is not effectively final.
            // The final copy lets the lambda capture it.
            String shown = message;
            AsyncUtils.asyncExec(this, () -> {
                output.append(shown);
                // Run is enabled only if the shell reports that it is running, so a failed start
                // leaves Run disabled.
                run.setEnabled(shell.isRunning());
            });
        }, "IntelliShell::start").start();
    }

    /** The run shortcuts of the preferences, read on each key press. */
    private ShortcutRegistry createEditorKeyBindings() {
        ShortcutRegistry keys = new ShortcutRegistry();
        keys.bindShortcut(UiAction.INTELLISHELL_RUN_SCRIPT).execute(() -> runText(script.getText()));
        // Uses the parser to cut out the statement around the caret, so only that statement is
        // sent.
        keys.bindShortcut(UiAction.INTELLISHELL_RUN_STATEMENT_AT_CURSOR).execute(() -> runText(statementAtCursor()));
        keys.bindShortcut(UiAction.INTELLISHELL_RUN_SELECTION).execute(() -> runText(script.getSelectionText()));
        keys.bindShortcut(UiAction.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR)
                .execute(() -> runText(script.getSelectionCount() > 0 ? script.getSelectionText() : statementAtCursor()));
        keys.bindShortcut(UiAction.INTELLISHELL_RUN_SELECTION_OR_SCRIPT).execute(this::runScript);
        return keys;
    }

    private String statementAtCursor() {
        return ScriptParser.statementAt(script.getText(), script.getCaretPosition());
    }

    /** Runs the selected text, or the whole script, and appends the shell's answer. */
    @Override
    public void runScript() {
        // With no selection (count 0) the whole editor text is sent.
        runText(script.getSelectionCount() > 0 ? script.getSelectionText() : script.getText());
    }

    /** Sends the text to the shell when Run is enabled (the shell runs and is not busy). */
    private void runText(String text) {
        // A disabled Run means that the shell has not started or that a command is still running,
        // so the key is ignored rather than queued.
        if (!run.getEnabled()) {
            return;
        }
        // Disabled at once, on the UI thread, so a second shortcut pressed before the worker
        // thread starts is already refused.
        run.setEnabled(false);
        new NamedThread(() -> {
            String result;
            try {
                // Only a RuntimeException from executeScript is turned into an "Error: " line;
                // other throwables are not caught here.
                result = shell.executeScript(text).getText();
            } catch (RuntimeException e) {
                Logger.warn(e, "IntelliShell command failed");
                result = "Error: " + e.getMessage();
            }
            // result is assigned on two paths, so it is copied into a final local for the lambda,
            // as in the start thread.
            String shown = result;
            AsyncUtils.asyncExec(this, () -> {
                output.append(shown + "\n");
                // Run is enabled again after every command, whether it succeeded or failed.
                run.setEnabled(true);
            });
        }, "IntelliShell::run").start();
    }

    @Override
    public TabType getTabType() {
        return TAB_TYPE;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getDisplayName() {
        // Shows only the file name, for example "scripts/q.js" shows "q.js". A script never saved
        // shows "Untitled".
        return filePath == null ? "Untitled" : new File(filePath).getName();
    }

    @Override
    public boolean isScriptDirty() {
        return dirty;
    }

    @Override
    public void setScriptDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** A save is needed when asked for, or when a script never saved was changed. */
    @Override
    public boolean isSaveRequired() {
        // For example, an edited script with no path needs a save, but once the path is "q.js"
        // only an explicit request makes it required.
        return saveRequested || (dirty && filePath == null);
    }

    @Override
    public void setSaveRequested(boolean save) {
        saveRequested = save;
    }

    @Override
    public void onError(String message, Exception e) {
        Logger.warn(e, message);
        // The error is also appended to the output pane, so the user sees it in the tab and not
        // only in the log.
        output.append(message + ": " + e.getMessage() + "\n");
    }

    @Override
    public boolean isAvailable() {
        // The tab counts as available until its widget is disposed.
        return !isDisposed();
    }

    @Override
    public boolean openScript(String filePath, String text) {
        // The path is ignored here; onFileOpened records it. setText fires the modify listener, so
        // the script is marked dirty unless setScriptDirty(false) follows.
        script.setText(text);
        return true;
    }

    @Override
    public String getScriptText() {
        return script.getText();
    }

    @Override
    public boolean saveScript(String filePath, String scriptText) throws Exception {
        // Writes the text as UTF-8, replacing any existing file. Neither the path nor the dirty
        // flag is changed here, and I/O errors go to the caller.
        Files.writeString(Path.of(filePath), scriptText, StandardCharsets.UTF_8);
        return true;
    }

    @Override
    public void onFileOpened(String file) {
        setFilePath(file);
    }
}

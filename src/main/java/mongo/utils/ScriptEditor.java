package mongo.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

import t3.utils.gui.TabType;

/**
 * A tab that edits a script kept in a file: File > Open Script and Save Script act on it.
 */
public interface ScriptEditor {

    TabType getTabType();

    /** The script's file, or null while it has none. */
    String getFilePath();

    void setFilePath(String filePath);

    boolean isScriptDirty();

    void setScriptDirty(boolean dirty);

    boolean isSaveRequired();

    void setSaveRequested(boolean save);

    void onError(String message, Exception e);

    boolean isAvailable();

    boolean openScript(String filePath, String text) throws Exception;

    String getScriptText() throws Exception;

    boolean saveScript(String filePath, String scriptText) throws Exception;

    void onFileOpened(String file);

    void runScript();

    default String getDisplayName() {
        return "Untitled";
    }

    /** Loads a script file into the editor. */
    default void setScript(String filePath, String text) {
        try {
            // If openScript returns false, the dirty flag stays as it was and onFileOpened is not
            // called.
            if (isAvailable() && openScript(filePath, text)) {
                // A freshly loaded script has no unsaved changes.
                setScriptDirty(false);
                onFileOpened(filePath);
            }
        } catch (Exception e) {
            // Errors go to onError and are not thrown to the caller.
            onError("Unable to open " + filePath, e);
        }
    }

    /** Saves the script to its file; a script without one, or a save as, asks for the file. */
    default void save(boolean saveAs) {
        String path = getFilePath();
        if (saveAs || path == null) {
            // Must run on the UI thread; elsewhere Display.getCurrent is null and this throws.
            FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
            // SQL tabs default to .sql and all others to .js, with all files as a fallback.
            dialog.setFilterExtensions(new String[]{getTabType() == TabType.SQL ? "*.sql" : "*.js", "*"});
            dialog.setFileName(getDisplayName());
            // Makes the dialog ask before replacing an existing file.
            dialog.setOverwrite(true);
            path = dialog.open();
            // Cancelling the dialog ends the save with nothing changed.
            if (path == null) {
                return;
            }
        }
        try {
            if (isAvailable() && saveScript(path, getScriptText())) {
                // The path is stored only after saveScript succeeds, so a failed save as keeps the
                // previous file.
                setFilePath(path);
                setScriptDirty(false);
                setSaveRequested(false);
            }
        } catch (Exception e) {
            onError("Unable to save " + path, e);
        }
    }
}

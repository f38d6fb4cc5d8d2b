package t3.utils.json;

import org.eclipse.swt.widgets.Shell;

/** An open editor of a document's JSON, which may hold unsaved changes. */
public interface JsonEditor {

    /** Brings the editor to the front. */
    void activate();

    /**
     * The window the editor is shown in.
     */
    Shell getShell();
}

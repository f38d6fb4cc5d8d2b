package t3.json.model;

import org.eclipse.swt.widgets.Shell;

/**
 * The data that a window shows, which tells the window when it changed.
 */
public interface JsonDocumentModel {
    /**
     * The action run on the UI thread after each change.
     */
    void setOnRefresh(Runnable onRefresh);

    /**
     * Binds the model to the window for as long as the window exists.
     */
    void open(Shell shell);
}

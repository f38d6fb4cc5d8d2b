/*
 * Connects the connection manager's list to a window. open registers a change listener that
 * schedules the refresh action on the shell's UI thread, and the shell's disposal unregisters that
 * listener. Each open call adds its own listener.
 */
package t3.json.impl;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionManager;
import t3.json.model.JsonDocumentModel;
import t3.utils.connman.listeners.ChangeListener;
import t3.utils.swt.AsyncUtils;

/**
 * The saved connections as the main window shows them: each change of the connection list
 * refreshes the window.
 */
public class JsonDocumentModelImpl implements JsonDocumentModel {
    private final ConnectionManager connectionManager;
    /**
     * Starts as a no-op, so a change that arrives before setOnRefresh does nothing.
     */
    private Runnable onRefresh = () -> { };

    public JsonDocumentModelImpl(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void setOnRefresh(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    @Override
    public void open(Shell shell) {
        // The lambda reads the onRefresh field each time it runs, so a later setOnRefresh still
        // takes effect.
        ChangeListener listener = () -> AsyncUtils.asyncExec(shell, onRefresh);
        connectionManager.getConnectionList().addListener(listener);
        shell.addDisposeListener(e -> connectionManager.getConnectionList().removeListener(listener));
    }
}

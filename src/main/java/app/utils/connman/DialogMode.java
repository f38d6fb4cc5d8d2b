package app.utils.connman;

/**
 * What the connection manager dialog is opened for: managing and connecting, or picking one
 * connection.
 */
public enum DialogMode {
    /**
     * In SELECT mode the dialog has no edit buttons or shortcut menu.
     */
    MANAGE, SELECT
}

package app.utils.connman;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * The connection manager dialog, as the manager sees it.
 */
public interface DialogHost {

    Shell getShell();

    /**
     * Blocks until the dialog closes. showDialog treats 0 as OK.
     */
    int open();

    /** Shows the items again, e.g. after one was added, edited or deleted. */
    void setItems(List items, ConnectionConfig selection);

    /** The connections chosen when the dialog closed with OK. */
    List<ConnectionConfig> getSelectedConfigs();
}

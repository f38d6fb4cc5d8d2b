package t3.utils.connman.store;

import java.util.List;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionItem;

/**
 * The saved connections the manager works on.
 */
public interface ConnectionSource {

    /** The connections (ConnectionConfig) in list order. */
    List<ConnectionConfig> getItems();

    /** The connections, most recently used first. */
    List<ConnectionConfig> getAllItems();

    /** The groups (folders) of the list. */
    List<ConnectionItem> getGroups();

    /** Replaces the connections, keeps the groups, and saves. */
    void replaceItems(List items);
}

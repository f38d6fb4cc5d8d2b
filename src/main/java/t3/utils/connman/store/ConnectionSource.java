package t3.utils.connman.store;

import java.util.List;

/**
 * The saved connections the manager works on.
 */
public interface ConnectionSource {

    /** The connections (ConnectionConfig) in list order. */
    List getItems();

    /** The connections, most recently used first. */
    List getAllItems();

    /** The groups (folders) of the list. */
    List getGroups();

    /** Replaces the connections, keeps the groups, and saves. */
    void replaceItems(List items);
}

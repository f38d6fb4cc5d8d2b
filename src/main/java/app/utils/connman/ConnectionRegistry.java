/*
 * Gives one global way to reach the saved connections and to look one up by id. Once a manager is
 * registered its source is used; before that a ConnectionList built with true is created once and
 * kept. configure sets up an XStream for the connection files: it clears every type permission,
 * allows only the listed types and packages, names the XML elements, and adds the settings and
 * group converters.
 */
package app.utils.connman;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.UUID;

import t3.utils.connman.store.ConnectionList;
import t3.utils.connman.store.ConnectionSource;

/**
 * Global access to the saved connections. Until the connection manager is registered at start-up,
 * the saved file is read as a read-only list.
 */
public final class ConnectionRegistry implements ConnectionLocator {

    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    /**
     * Volatile, so a manager registered on one thread is seen by getSource on others.
     */
    private volatile ConnectionManagerBase manager;
    private ConnectionSource fallback;

    private ConnectionRegistry() {
    }

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    public static void register(ConnectionManagerBase manager) {
        INSTANCE.manager = manager;
    }

    public synchronized ConnectionSource getSource() {
        // A registered manager always wins; a fallback made earlier stays in the field but is no
        // longer returned.
        if (manager != null) {
            return manager.getSource();
        }
        if (fallback == null) {
            fallback = new ConnectionList(true);
        }
        return fallback;
    }

    @Override
    public ConnectionConfig find(UUID id) {
        // A linear scan of the current items; a null id matches nothing and gives null.
        for (ConnectionConfig config : getSource().getItems()) {
            if (config.getId().equals(id)) {
                return config;
            }
        }
        return null;
    }

    /** Sets up XStream to read and write connection files: element names, converters, allowed types. */
    public static void configure(XStream xstream) {
        // NONE drops every permission added before, so the lines after it are the full list of
        // allowed types and their order matters.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypes(new Class[] {String.class, UUID.class, java.time.Instant.class});
        // The double star allows these packages and all their subpackages.
        xstream.allowTypesByWildcard(new String[] {"app.utils.connman.**", "t3.utils.**"});
        xstream.alias("connections", java.util.List.class);
        xstream.alias("connection", ConnectionConfig.class);
        // Plain ConnectionItem objects are written as group elements, which matches the base class
        // answering as a group.
        xstream.alias("group", ConnectionItem.class);
        xstream.alias("host", t3.utils.connman.model.ConnectionEntry.class);
        xstream.registerConverter(new ConnectionSettingsConverter());
        xstream.registerConverter(new GroupConverter());
    }

    /** Reads and writes groups: the base fields only. */
    private static final class GroupConverter extends BaseConverter {
        @Override
        public boolean canConvert(Class type) {
            // An exact class match, so subclasses such as ConnectionConfig are not handled by this
            // converter.
            return type == ConnectionItem.class;
        }

        @Override
        protected NodeHolder createNode(String nodeName) {
            // Each group element read gets its own new item, and getSettings returns that same
            // object for the node.
            ConnectionItem group = new ConnectionItem();
            return new NodeHolder(this, nodeName) {
                @Override
                public ConnectionItem getSettings() {
                    return group;
                }
            };
        }
    }
}

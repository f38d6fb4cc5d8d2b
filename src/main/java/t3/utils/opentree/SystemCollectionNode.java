package t3.utils.opentree;

import java.util.Set;

/**
 * A system collection (system.*) of a database.
 */
public class SystemCollectionNode extends CollectionNode {

    /**
     * Collections the server maintains itself; copying them into another database is not offered.
     */
    private static final Set<String> NOT_COPYABLE = Set.of("system.indexes", "system.namespaces", "system.profile",
            "system.sessions", "system.version");

    public SystemCollectionNode(DataContext folder, DatabaseNode database, String name) {
        super(folder, database, name);
    }

    public boolean isJsCollection() {
        return "system.js".equals(getName());
    }

    public boolean isStoredFunctions() {
        // The same test as isJsCollection.
        return isJsCollection();
    }

    public boolean isUsersCollection() {
        return "system.users".equals(getName());
    }

    public boolean isRolesCollection() {
        return "system.roles".equals(getName());
    }

    public boolean isIndexesCollection() {
        return "system.indexes".equals(getName());
    }

    public boolean isSessionsCollection() {
        return "system.sessions".equals(getName());
    }

    /** False for collections the server maintains itself. */
    public boolean isCopyable() {
        return !NOT_COPYABLE.contains(getName());
    }

    @Override
    protected String colorGroup() {
        // System collections keep their colours apart from ordinary collections of the same
        // database.
        return "$System";
    }
}

/*
 * Base for nodes inside one database, whose name they read from it.
 */
package t3.utils.opentree;

public abstract class DatabaseBoundNode extends DataContext {
    public abstract DatabaseNode getDatabase();

    public String getDatabaseName() {
        return getDatabase().getName();
    }
}

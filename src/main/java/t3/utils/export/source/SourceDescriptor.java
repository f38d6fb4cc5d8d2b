package t3.utils.export.source;

/**
 * The server, database and collection a source stands for, as shown in its path label.
 */
public interface SourceDescriptor {

    /**
     * These three values, in this order, make up the source's path label.
     */
    String getServerName();

    String getDatabaseName2();

    String getCollectionName2();
}

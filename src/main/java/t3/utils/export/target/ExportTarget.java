package t3.utils.export.target;

import java.util.UUID;

import t3.utils.export.ImportSource;

/**
 * A target chosen for an export unit: a file, folder or clipboard output, or a collection.
 */
public class ExportTarget extends ExportTargetSpec {

    public ExportTarget(ImportSource output) {
        super(output);
    }

    public ExportTarget(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    /** A copy of the collection target chosen in a dialog. */
    public ExportTarget(ExportTargetSpec collection) {
        // Only the connection, database and collection are copied. Output, validity, typed path
        // and the custom flag start at their defaults.
        super(collection.getConnectionId(), collection.getDatabaseName(), collection.getCollectionName());
    }
}

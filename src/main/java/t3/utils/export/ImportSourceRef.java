package t3.utils.export;

import java.nio.file.Files;
import java.nio.file.Path;

import mongo.utils.ImportScope;

/**
 * A collection of a dump: its database and collection names and its .bson file.
 */
public class ImportSourceRef {

    private final String databaseName;
    private final String collectionName;
    private final Path file;

    public ImportSourceRef(String databaseName, String collectionName, Path file) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.file = file;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Path getFile() {
        return file;
    }

    /** The folder of the database the file belongs to. */
    public Path getPath() {
        // For a root file such as the oplog, this is the dump folder itself.
        return file == null ? null : file.getParent();
    }

    /** Whether the reference is a collection of a database, rather than a file such as the oplog. */
    public boolean isIncluded() {
        // Root files from DumpFolderScanner have no database, so they are not included.
        return databaseName != null && collectionName != null;
    }

    /** Whether the file can be read by mongorestore. */
    public boolean isRestorable() {
        // Checked on each call, so the answer follows the file system.
        return file != null && Files.isReadable(file);
    }

    public ImportScope getKind() {
        return ImportScope.TRUE;
    }
}

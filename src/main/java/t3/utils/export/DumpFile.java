package t3.utils.export;

import java.nio.file.Path;

/**
 * A .bson file of a mongodump folder, possibly gzip compressed.
 */
public class DumpFile extends ImportSourceRef {

    public DumpFile(String databaseName, String collectionName, Path file) {
        super(databaseName, collectionName, file);
    }

    public boolean isCompressedDump() {
        // Decided by the .gz suffix only. The file's content is not checked.
        return getFile().getFileName().toString().endsWith(".gz");
    }
}

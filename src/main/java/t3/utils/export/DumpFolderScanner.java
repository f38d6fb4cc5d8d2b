package t3.utils.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Lists the dump files of a mongodump folder: the .bson files in its database folders, and an
 * oplog.bson at its root.
 */
public final class DumpFolderScanner {

    private DumpFolderScanner() {
    }

    public static List<DumpFile> scan(String root) throws IOException {
        List<DumpFile> files = new ArrayList<>();
        // Entries are sorted, so the list order is stable across runs.
        for (Path entry : list(Paths.get(root))) {
            // Only one level of database folders is scanned, and deeper folders are ignored.
            if (Files.isDirectory(entry)) {
                for (Path file : list(entry)) {
                    String collection = collectionName(file);
                    if (collection != null) {
                        files.add(new DumpFile(entry.getFileName().toString(), collection, file));
                    }
                }
            } else if (collectionName(entry) != null) {
                // Files at the root, such as oplog.bson, get no database.
                files.add(new DumpFile(null, collectionName(entry), entry));
            }
        }
        return files;
    }

    private static List<Path> list(Path folder) throws IOException {
        try (Stream<Path> s = Files.list(folder)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /** The collection of a .bson or .bson.gz file, or null for other files. */
    private static String collectionName(Path file) {
        String name = file.getFileName().toString();
        // For example, "users.bson" and "users.bson.gz" give "users", and "users.metadata.json"
        // gives null.
        return name.endsWith(".bson") ? name.substring(0, name.length() - 5)
                : name.endsWith(".bson.gz") ? name.substring(0, name.length() - 8) : null;
    }
}

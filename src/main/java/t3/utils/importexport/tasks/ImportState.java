package t3.utils.importexport.tasks;

import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.export.FileSource;

/**
 * The folder that relative export paths are taken against.
 */
public class ImportState {

    private final String baseFolder;

    public ImportState(String baseFolder) {
        this.baseFolder = baseFolder;
    }

    /** The path itself when absolute or null, else the path inside the base folder. */
    public Path resolveRelative(Path path) {
        // Without a base folder a relative path stays relative to the working directory.
        if (path == null || path.isAbsolute() || baseFolder == null) {
            return path;
        }
        // Base "/exports" and "a/b.json" give "/exports/a/b.json".
        return Paths.get(baseFolder).resolve(path);
    }

    /**
     * A source without a path gives null.
     */
    public Path resolvePath(FileSource source) {
        return resolveRelative(source.getPath());
    }
}

/*
 * Wraps a single Path that an import reads as UTF-8 text and that the task's saved form stores as
 * a string. toMap writes the type "file" with the path, and fromMap turns that path string back
 * into a FileSource.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A file (or, for folder imports and exports, a folder) to read from or write to.
 */
public final class FileSource implements ImportSource {

    private final Path path;

    private FileSource(Path path) {
        this.path = path;
    }

    public static FileSource of(Path path) {
        return new FileSource(path);
    }

    public static FileSource fromString(String path) {
        return new FileSource(Paths.get(path));
    }

    static FileSource fromMap(Map<String, Object> m) {
        return fromString((String) m.get("path"));
    }

    public Path getPath() {
        return path;
    }

    @Override
    public Reader openReader() throws IOException {
        return Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("type", "file");
        m.put("path", path.toString());
        return m;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileSource && Objects.equals(path, ((FileSource) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}

package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

/**
 * Where imported text comes from, or where exported text goes: a file or the clipboard.
 */
public interface ImportSource {

    /** Opens the text for reading from its start. */
    Reader openReader() throws IOException;

    Map<String, Object> toMap();

    static ImportSource fromMap(Map<String, Object> m) {
        // Any type other than "clipboard", even a missing one, is read as a file.
        return "clipboard".equals(m.get("type")) ? ClipboardSource.fromMap(m) : FileSource.fromMap(m);
    }
}

/*
 * Describes where an export unit writes: either an output, such as a file or folder path or the
 * clipboard, or a collection given by connection id, database and collection names. A collection
 * target is recognised by a non-null connection id, and its connection and server name are looked
 * up through ConnectionManager on each call. Text typed as a path that is not valid is held with
 * valid cleared, and it is what getPathText and getDisplayName show until setValid restores
 * validity. toMap and fromMap keep only the output or collection fields and the custom flag.
 * Equality ignores validity, invalid text and the custom flag.
 */
package t3.utils.export.target;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ContentPiece;
import t3.utils.export.FileSource;
import t3.utils.export.ImportSource;

/**
 * Where an export unit writes: a file or folder, the clipboard, or a collection. A path typed by
 * the user that is not valid is kept as text, with the target marked invalid.
 */
public class ExportTargetSpec implements ContentPiece {

    private ImportSource output;
    private UUID connectionId;
    private String databaseName;
    private String collectionName;
    /**
     * Starts true; only setValid and setPathText change it.
     */
    private boolean valid = true;
    private String invalidPath;
    /**
     * Within this class, only fromMap sets it, from the saved map.
     */
    private boolean custom;

    /** A file target at the path; a null path gives an empty target. */
    public ExportTargetSpec(String targetPath) {
        this(targetPath == null ? null : FileSource.fromString(targetPath));
    }

    public ExportTargetSpec(ImportSource output) {
        this.output = output;
    }

    public ExportTargetSpec(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public ImportSource getOutput() {
        return output;
    }

    public boolean isFile() {
        return output instanceof FileSource;
    }

    /** The file or folder written, or null for other targets. */
    public Path getPath() {
        return isFile() ? ((FileSource) output).getPath() : null;
    }

    public boolean isCollection() {
        // A target is a collection exactly when it has a connection id, whatever output holds; the
        // collection case wins in getDisplayName and toMap.
        return connectionId != null;
    }

    public ExportTarget getCollectionTarget() {
        // Builds a new ExportTarget from the three fields, so the result is never this object.
        return isCollection() ? new ExportTarget(connectionId, databaseName, collectionName) : null;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public ConnectionConfig getConnectionConfig() {
        // The connection is looked up by id on each call rather than held, so the result follows
        // the manager's current configuration.
        return connectionId == null ? null : ConnectionManager.getInstance().find(connectionId);
    }

    @Override
    public ConnectionConfig getConnection() {
        return getConnectionConfig();
    }

    @Override
    public String getServerName() {
        ConnectionConfig c = getConnectionConfig();
        return c == null ? null : c.getName();
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String getAdditionalInfo() {
        return null;
    }

    public boolean isValid() {
        // Both conditions must hold. An empty target, with neither output nor connection id, is
        // invalid even while valid is true; for example, new ExportTargetSpec((String) null) is
        // invalid.
        return valid && (output != null || connectionId != null);
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getInvalidPath() {
        return invalidPath;
    }

    public void setInvalidPath(String invalidPath) {
        this.invalidPath = invalidPath;
    }

    /** Keeps text typed as the path that is not a valid path. */
    public void setPathText(String text) {
        this.invalidPath = text;
        this.valid = false;
    }

    /** The path as shown: the invalid text while invalid, else the file path. */
    public String getPathText() {
        if (!valid) {
            return invalidPath;
        }
        // A valid target that is not a file, such as a collection, has no path text, so
        // isPathEmpty is true for it.
        return isFile() ? getPath().toString() : null;
    }

    public boolean isPathEmpty() {
        String text = getPathText();
        return text == null || text.isEmpty();
    }

    /** Whether the user chose the target, rather than it being derived from the defaults. */
    public boolean isCustom() {
        return custom;
    }

    public String getDisplayName() {
        if (isCollection()) {
            // Example: with no server name found, database "db" and collection "c", this gives
            // "Not Connected > db > c".
            return (getServerName() == null ? "Not Connected" : getServerName()) + " > " + databaseName + " > " + collectionName;
        }
        if (output instanceof ClipboardSource) {
            return "Clipboard";
        }
        return isPathEmpty() ? "unspecified" : getPathText();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        // A collection target saves only its three fields. Output is written only when there is no
        // connection id, so one map never carries both.
        if (isCollection()) {
            m.put("connectionId", connectionId.toString());
            m.put("databaseName", databaseName);
            m.put("collectionName", collectionName);
        } else if (output != null) {
            m.put("output", output.toMap());
        }
        m.put("custom", custom);
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ExportTargetSpec fromMap(Map<String, Object> m) {
        if (m == null) {
            return null;
        }
        ExportTargetSpec spec;
        // Both branches build the ExportTarget subclass. Validity and invalid path text are not
        // restored, so a restored spec starts with valid true.
        if (m.get("connectionId") != null) {
            spec = new ExportTarget(UUID.fromString((String) m.get("connectionId")), (String) m.get("databaseName"), (String) m.get("collectionName"));
        } else {
            Map<String, Object> out = (Map<String, Object>) m.get("output");
            spec = new ExportTarget(out == null ? null : ImportSource.fromMap(out));
        }
        // A missing or non-Boolean custom entry reads as false.
        spec.custom = Boolean.TRUE.equals(m.get("custom"));
        return spec;
    }

    @Override
    public boolean equals(Object o) {
        // Any ExportTargetSpec, including an ExportTarget, can equal another with the same four
        // fields.
        if (!(o instanceof ExportTargetSpec)) {
            return false;
        }
        ExportTargetSpec that = (ExportTargetSpec) o;
        return Objects.equals(output, that.output) && Objects.equals(connectionId, that.connectionId)
                && Objects.equals(databaseName, that.databaseName) && Objects.equals(collectionName, that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(output, connectionId, databaseName, collectionName);
    }
}

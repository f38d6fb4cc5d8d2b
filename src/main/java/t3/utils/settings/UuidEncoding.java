package t3.utils.settings;

import org.bson.UuidRepresentation;

/**
 * How legacy UUIDs (binary subtype 0x03) are read, stored and shown, by the driver whose byte
 * order they follow.
 */
public enum UuidEncoding {
    CSHARP_LEGACY("Legacy .NET / C# Encoding", UuidRepresentation.C_SHARP_LEGACY),
    JAVA_LEGACY("Legacy Java Encoding", UuidRepresentation.JAVA_LEGACY),
    PYTHON_LEGACY("Legacy Python Encoding", UuidRepresentation.PYTHON_LEGACY),
    /**
     * RAW uses UNSPECIFIED, so the driver does not turn subtype 3 data into UUIDs.
     */
    RAW("No Encoding / Raw Data", UuidRepresentation.UNSPECIFIED);

    private final String label;
    private final UuidRepresentation representation;

    UuidEncoding(String label, UuidRepresentation representation) {
        this.label = label;
        this.representation = representation;
    }

    /** The driver setting that decodes and encodes UUIDs this way. */
    public UuidRepresentation getRepresentation() {
        return representation;
    }

    /**
     * Lists that show the enum display the label; name() still gives the constant.
     */
    @Override
    public String toString() {
        return label;
    }
}

package app.utils.connman;

/**
 * The connection string scheme: plain host lists or a mongodb+srv seed list.
 */
public enum ConnectionStringFormat {
    STANDARD, SRV;

    public boolean isSRV() {
        return this == SRV;
    }

    /** Unknown or empty text gives STANDARD. */
    public static ConnectionStringFormat fromString(String text) {
        // Trimmed and case-insensitive, so " srv " gives SRV. Null gives STANDARD.
        return "SRV".equalsIgnoreCase(text == null ? "" : text.trim()) ? SRV : STANDARD;
    }
}

package t3.utils.editor;

/** The language a text view shows, which decides its colouring and formatting. */
public enum ExportFormatType {
    JAVA_JSON,
    SQL,
    /**
     * Gives a plain editor: no partitioning, colouring, formatting or completion.
     */
    NO_LANGUAGE
}

/*
 * Pairs each line-ending string with its label; the Unix constant holds \n and the Windows
 * constant holds \r\n.
 */
package t3.utils.export.formatoptions;

/**
 * The line endings offered for exported CSV files.
 */
public enum CsvRecordSeparator {
    UNIX_LF("\n", "Unix (LF)"),
    WINDOWS_LF("\r\n", "Windows (CRLF)");

    private final String separator;
    private final String description;

    CsvRecordSeparator(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}

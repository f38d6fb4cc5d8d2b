/*
 * Each constant pairs a delimiter character with a label; tab and space get word labels, and the
 * others show the character in parentheses.
 */
package t3.utils.export.formatoptions;

/**
 * The field delimiters offered for CSV files.
 */
public enum CsvDelimiter {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab"),
    SPACE(' ', "Space"),
    DOT('.', "Dot (.)"),
    AMPERSAND('&', "Ampersand (&)");

    private final char delimiter;
    private final String description;

    CsvDelimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}

package t3.utils.sql.shell.model;

/**
 * A completion: the text it inserts, what kind of name it is, where the name comes from, and
 * where the caret goes relative to the end of the inserted text (-1: inside "()").
 */
public final class CompletionCandidate {
    private final String word;
    private final String type;
    private final String dbPrefix;
    private final String dbName;
    private final String display;
    private final int replaceOffset;
    /**
     * Counted back from the end of the inserted text: 0 leaves the caret after it, -1 puts it
     * inside the closing "()".
     */
    private final int cursorShift;

    public CompletionCandidate(String word, String type, String dbPrefix, String dbName, String display, int replaceOffset,
            int cursorShift) {
        this.word = word;
        this.type = type;
        this.dbPrefix = dbPrefix;
        this.dbName = dbName;
        this.display = display;
        this.replaceOffset = replaceOffset;
        this.cursorShift = cursorShift;
    }

    public String getWord() {
        return word;
    }

    public String getType() {
        return type;
    }

    public String getDbPrefix() {
        return dbPrefix;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * A negative shift moves the caret back into the inserted text.
     */
    public int getCursorShift() {
        return cursorShift;
    }
}

package t3.utils.settings;

/**
 * How query and script text is laid out when it is formatted.
 */
public class FormatSettings {
    /**
     * Indent width per nesting level used when text is formatted; 2 unless changed elsewhere.
     */
    private int indent = 2;

    public int getIndent() {
        return indent;
    }
}

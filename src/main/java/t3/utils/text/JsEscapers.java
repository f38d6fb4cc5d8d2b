package t3.utils.text;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Escapes text for JavaScript string literals.
 */
public final class JsEscapers {

    /** Escapes for a double- or single-quoted JavaScript string. */
    public static final JsEscapers JS = new JsEscapers();

    private JsEscapers() {
    }

    public String escape(String text) {
        // Null gives null; besides quotes and backslashes, '/' is escaped too.
        return StringEscapeUtils.escapeEcmaScript(text);
    }
}

package t3.utils.text;

import com.google.common.escape.Escaper;

/**
 * Escapers for text put into generated code.
 */
public final class Escapers {
    /**
     * For text inside a single- or double-quoted JavaScript string literal.
     */
    public static final Escaper SCRIPT_LITERAL = com.google.common.escape.Escapers.builder()
            .addEscape('\\', "\\\\")
            .addEscape('\'', "\\'")
            .addEscape('"', "\\\"")
            .addEscape('\n', "\\n")
            .addEscape('\r', "\\r")
            .addEscape('<', "\\x3C")
            .build();

    /**
     * Constants only. SCRIPT_LITERAL writes '<' as \x3C so text like </script> cannot end an
     * enclosing script element.
     */
    private Escapers() {
    }
}

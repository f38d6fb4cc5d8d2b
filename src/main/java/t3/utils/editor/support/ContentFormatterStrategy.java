/*
 * Re-indents JSON-like text in one pass. format walks the characters with a depth counter and
 * copies quoted strings and comments as they are. It breaks lines after opening brackets and
 * commas and before closing brackets, and it drops other whitespace unless that whitespace
 * separates words. The JFace entry point ignores its indentation and positions arguments and uses
 * the width given at construction.
 */
package t3.utils.editor.support;

import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;

import t3.utils.settings.FormatSettings;

/**
 * Lays out JSON-like text: one member per line, nested documents and arrays indented, a space
 * after each colon. Quoted strings and comments are copied unchanged.
 */
public class ContentFormatterStrategy extends ContextBasedFormattingStrategy {

    private final int indent;

    public ContentFormatterStrategy(int indent) {
        this.indent = indent;
    }

    @Override
    public String format(String content, boolean isLineStart, String indentation, int[] positions) {
        return format(content, indent);
    }

    public static String format(String content, FormatSettings settings) {
        return format(content, settings.getIndent());
    }

    static String format(String content, int indent) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        int n = content.length();
        for (int i = 0; i < n; i++) {
            char c = content.charAt(i);
            if (c == '"' || c == '\'') {
                int end = i + 1;
                // A backslash skips the character after it, so "a\"b" stays a single string.
                while (end < n && content.charAt(end) != c) {
                    end += content.charAt(end) == '\\' ? 2 : 1;
                }
                // Math.min covers an unterminated string, which is copied to the end of the text.
                out.append(content, i, Math.min(end + 1, n));
                i = end;
            } else if (c == '/' && i + 1 < n && (content.charAt(i + 1) == '/' || content.charAt(i + 1) == '*')) {
                int end = content.charAt(i + 1) == '/' ? content.indexOf('\n', i) : content.indexOf("*/", i + 2) + 1;
                end = end <= 0 ? n - 1 : end;
                out.append(content, i, end + 1);
                i = end;
            } else if (c == '{' || c == '[') {
                int next = nextNonBlank(content, i + 1);
                // An empty pair such as "{  }" is written as "{}" without a line break.
                if (next < n && content.charAt(next) == (c == '{' ? '}' : ']')) {
                    out.append(c).append(content.charAt(next));
                    i = next;
                } else {
                    out.append(c);
                    newLine(out, ++depth, indent);
                }
            } else if (c == '}' || c == ']') {
                // Clamped so that extra closing brackets never produce a negative indent.
                depth = Math.max(0, depth - 1);
                newLine(out, depth, indent);
                out.append(c);
            } else if (c == ',') {
                out.append(c);
                newLine(out, depth, indent);
            } else if (c == ':') {
                // Applies only to colons outside strings and comments, because those are consumed
                // by the branches above.
                out.append(": ");
            } else if (!Character.isWhitespace(c)) {
                out.append(c);
            } else if (out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))
                    && Character.isLetterOrDigit(content.charAt(Math.min(nextNonBlank(content, i), n - 1)))) {
                // Whitespace survives only as one space between a non-blank output character and a
                // following letter or digit; for example, "a   b" becomes "a b".
                out.append(' ');
            }
        }
        return out.toString();
    }

    private static int nextNonBlank(String content, int from) {
        int i = from;
        while (i < content.length() && Character.isWhitespace(content.charAt(i))) {
            i++;
        }
        return i;
    }

    private static void newLine(StringBuilder out, int depth, int indent) {
        // Indents with spaces, depth times the width; for example, depth 2 with indent 4 gives 8
        // spaces.
        out.append('\n').append(" ".repeat(depth * indent));
    }
}

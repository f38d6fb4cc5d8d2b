/*
 * Changes a range of editor lines, one line at a time. Indenting inserts four spaces at each line
 * start. Dedenting removes up to four leading spaces. The selection variants map the selection to
 * its first and last line before the shared loop runs.
 */
package t3.utils.gui;

import org.eclipse.swt.custom.StyledText;

/**
 * Indents and dedents lines of a text editor by four spaces.
 */
public final class TextIndent {

    private static final String INDENT = "    ";

    private TextIndent() {
    }

    public static void indentLine(StyledText text) {
        int line = text.getLineAtOffset(text.getCaretOffset());
        changeLines(text, line, line, true);
    }

    public static void indentSelection(StyledText text) {
        changeLines(text, text.getLineAtOffset(text.getSelection().x), text.getLineAtOffset(Math.max(text.getSelection().x, text.getSelection().y - 1)), true);
    }

    public static void dedentLine(StyledText text) {
        int line = text.getLineAtOffset(text.getCaretOffset());
        changeLines(text, line, line, false);
    }

    public static void dedentSelection(StyledText text) {
        changeLines(text, text.getLineAtOffset(text.getSelection().x), text.getLineAtOffset(Math.max(text.getSelection().x, text.getSelection().y - 1)), false);
    }

    private static void changeLines(StyledText text, int first, int last, boolean indent) {
        // Working from the bottom up keeps the offsets of the earlier lines valid while text is
        // inserted or removed.
        for (int line = last; line >= first; line--) {
            int offset = text.getOffsetAtLine(line);
            if (indent) {
                text.replaceTextRange(offset, 0, INDENT);
            } else {
                String content = text.getLine(line);
                int remove = 0;
                // A line with two leading spaces loses two. A line starting with a tab or a letter
                // loses nothing.
                while (remove < INDENT.length() && remove < content.length() && content.charAt(remove) == ' ') {
                    remove++;
                }
                text.replaceTextRange(offset, remove, "");
            }
        }
    }
}

package t3.utils.swt;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/** Editing helpers for text widgets and labels built from text. */
public final class TextUtils {

    private TextUtils() {
    }

    /** Puts the prefix at the start of every line the selection touches (or the caret's line). */
    public static void prefixLines(StyledText text, String prefix) {
        Point selection = text.getSelection();
        int first = text.getLineAtOffset(selection.x);
        // A selection ending right after a line break does not touch the next line, hence y-1. An
        // empty selection uses the caret's line.
        int last = text.getLineAtOffset(Math.max(selection.x, selection.y - (selection.y > selection.x ? 1 : 0)));
        for (int line = last; line >= first; line--) {
            text.replaceTextRange(text.getOffsetAtLine(line), 0, prefix);
        }
        // Example: "# " over three lines moves the selection start by 2 and its end by 6.
        int added = prefix.length() * (last - first + 1);
        text.setSelection(selection.x + prefix.length(), selection.y + added);
    }

    /** The text on one line, with each run of white space (line breaks included) as one space. */
    public static String formatLabel(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}

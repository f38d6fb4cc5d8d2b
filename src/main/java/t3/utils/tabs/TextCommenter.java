/*
 * Toggles a line-comment marker on the lines that a StyledText selection touches. Markers are
 * removed only when every such line already starts with one after its indentation.
 */
package t3.utils.tabs;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Comments out the selected lines, or the caret line, or comments them back in when all of them
 * are comments.
 */
public final class TextCommenter {

    private TextCommenter() {
    }

    public static void toggleComment(StyledText text, String marker) {
        Point range = text.getSelectionRange();
        int first = text.getLineAtOffset(range.x);
        // Subtracting one stops a selection that ends at a line start from including that line.
        int last = text.getLineAtOffset(range.x + Math.max(0, range.y - 1));
        boolean allCommented = true;
        for (int line = first; line <= last; line++) {
            allCommented &= text.getLine(line).stripLeading().startsWith(marker);
        }
        // Editing from the bottom up keeps the offsets of earlier lines valid.
        for (int line = last; line >= first; line--) {
            int start = text.getOffsetAtLine(line);
            if (allCommented) {
                String content = text.getLine(line);
                int at = content.indexOf(marker);
                // One following space is also removed, which is the space that commenting adds.
                int length = marker.length() + (content.startsWith(" ", at + marker.length()) ? 1 : 0);
                text.replaceTextRange(start + at, length, "");
            } else {
                text.replaceTextRange(start, 0, marker + " ");
            }
        }
    }
}

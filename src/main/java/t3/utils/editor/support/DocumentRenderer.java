/*
 * Shows a driver document as indented JSON in a StyledText. Each field name is made bold by
 * matching quoted strings that a colon follows. renderText shows plain text with no styles.
 */
package t3.utils.editor.support;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/** Writes a document into a styled text as indented JSON with its field names in bold. */
public final class DocumentRenderer {

    /**
     * A quoted string that may contain escaped characters, followed by optional whitespace and a
     * colon. Only the quoted part is matched, and string values are skipped because no colon
     * follows them.
     */
    private static final Pattern FIELD_NAME = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"(?=\\s*:)");

    private DocumentRenderer() {
    }

    public static void renderDocument(Document document, StyledText text) {
        String json = document.toJson(JsonWriterSettings.builder().indent(true).build());
        text.setText(json);
        List<StyleRange> ranges = new ArrayList<>();
        Matcher names = FIELD_NAME.matcher(json);
        while (names.find()) {
            // The range covers the quotes as well as the name.
            ranges.add(new StyleRange(names.start(), names.end() - names.start(), null, null, SWT.BOLD));
        }
        text.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }

    /** Plain text without styles. */
    public static void renderText(String content, StyledText text) {
        // Null content is shown as empty text.
        text.setText(content == null ? "" : content);
        text.setStyleRanges(new StyleRange[0]);
    }
}

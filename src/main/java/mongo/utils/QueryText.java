package mongo.utils;

import org.eclipse.swt.widgets.Text;

/**
 * The query field of a query panel: its text widget and its text without surrounding blanks.
 */
final class QueryText {
    private final Text text;

    QueryText(Text text) {
        this.text = text;
    }

    Text getTextWidget() {
        return text;
    }

    String getText() {
        // Blanks are removed from the returned value only; the widget keeps its text.
        return text.getText().trim();
    }

    void setText(String value) {
        // Null clears the field, since SWT's setText rejects null.
        text.setText(value == null ? "" : value);
    }
}

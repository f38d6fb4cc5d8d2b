package mongo.utils;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * The single-line query box of a collection tab: its text as a filter, blank meaning all.
 */
public class QueryTextEditor {

    private final Text box;

    public QueryTextEditor(Text box) {
        this.box = box;
    }

    public void addModifyListener(ModifyListener listener) {
        box.addModifyListener(listener);
    }

    public void setText(String text) {
        // Null clears the box, since SWT's setText rejects null.
        box.setText(text == null ? "" : text);
    }

    /** The filter text; "{}" when the box is blank. */
    public String getNormalizedText() {
        String text = box.getText().trim();
        // Blank or white-space-only text gives {}, the filter that matches every document.
        return text.isEmpty() ? "{}" : text;
    }
}

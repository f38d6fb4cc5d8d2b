package mongo.utils;

/**
 * Text that documents in a view must contain to be shown; empty shows all.
 */
public final class DocsFilter {
    private final String text;

    public DocsFilter() {
        this("");
    }

    public DocsFilter(String text) {
        this.text = text;
    }

    /** Whether a document's JSON contains the text, ignoring case. */
    public boolean accepts(String json) {
        // Empty text accepts without reading the JSON. For example, "Name" accepts {"name": 1}.
        return text.isEmpty() || json.toLowerCase().contains(text.toLowerCase());
    }
}

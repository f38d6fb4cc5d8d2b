package mongo.utils;

/**
 * A code completion offered by the shell: the text, its kind (e.g. "collection") and the
 * namespace it belongs to.
 */
public class CompletionEntry {

    private final String text;
    private final String type;
    private final String namespace;

    /**
     * Values are kept exactly as given; nothing is checked.
     */
    public CompletionEntry(String text, String type, String namespace) {
        this.text = text;
        this.type = type;
        this.namespace = namespace;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getNamespace() {
        return namespace;
    }
}

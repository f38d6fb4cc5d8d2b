package t3.utils.shell;

import org.bson.Document;

/**
 * What the shell extensions report about the last query when redirection is on: the database,
 * collection and query parts the result view can run itself.
 */
public class ShellState {

    private final Document query;

    private ShellState(Document query) {
        this.query = query;
    }

    public static ShellState fromDocument(Document document) {
        // A null document or one without a "collection" key is rejected.
        if (document == null || !document.containsKey("collection")) {
            throw new IllegalArgumentException("Not a redirect state: " + document);
        }
        return new ShellState(document);
    }

    /** The query as reported, e.g. {db: "shop", collection: "orders", filter: {...}}. */
    public Document getQuery() {
        // Returned as stored, not copied; changes to it show in this state.
        return query;
    }
}

package t3.utils.transfer.input.document;

/**
 * A source of documents: a query, a file, the clipboard or a list in memory.
 */
public interface DocumentSource {

    /** Prepares the source; getCursor also works without it. */
    default void open() throws Exception {
    }

    DocumentCursor getCursor();

    /**
     * Called once reading is done; the default does nothing.
     */
    default void close() {
    }

    /** The expected number of documents, or -1 when unknown. */
    default long count() {
        return -1;
    }
}

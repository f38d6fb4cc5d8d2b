/*
 * Serves a list of documents in list order, with the list size as the exact count.
 */
package t3.utils.transfer.input.document;

import java.util.Iterator;
import java.util.List;

import t3.utils.document.Document;

/**
 * Reads documents held in memory, such as the documents selected in a result view.
 */
public class ListDocumentSource implements DocumentSource {

    private final List<Document> documents;

    public ListDocumentSource(List<Document> documents) {
        this.documents = documents;
    }

    @Override
    public DocumentCursor getCursor() {
        // Each call starts a fresh iterator over the same list, so the source can be read more
        // than once.
        Iterator<Document> it = documents.iterator();
        return new DocumentCursor() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Document next() {
                return it.next();
            }
        };
    }

    @Override
    public long count() {
        return documents.size();
    }
}

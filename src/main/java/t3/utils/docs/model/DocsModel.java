package t3.utils.docs.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;

/**
 * The documents a view shows, read batch by batch from a cursor.
 */
public class DocsModel {

    /**
     * getDocuments hands out this list itself, not a copy.
     */
    private final List<Document> documents = new ArrayList<>();
    private final int batchSize;
    private boolean hasMore;

    public DocsModel(int batchSize) {
        this.batchSize = batchSize;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    /**
     * Clears hasMore, so a later refresh does not read the cursor on top of the replaced
     * documents.
     */
    public void setDocuments(List<Document> docs) {
        documents.clear();
        documents.addAll(docs);
        hasMore = false;
    }

    /**
     * Appends up to one batch from the cursor (all of it when the batch size is 0 or less).
     *
     * @return the number of documents read
     */
    public int readBatch(Iterator<?> cursor) {
        int read = 0;
        // A batch size of 0 or less reads the cursor to its end.
        while (cursor.hasNext() && (batchSize <= 0 || read < batchSize)) {
            documents.add((Document) cursor.next());
            read++;
        }
        // Checked after the loop, so it is true only when the batch limit stopped the read.
        hasMore = cursor.hasNext();
        return read;
    }

    /** True when the last read stopped at the batch size with documents left. */
    public boolean hasMore() {
        return hasMore;
    }
}

package t3.utils.document;

import java.util.List;

/** Documents taken from a collection or a result to learn its fields from. */
public class DocumentSample {

    /**
     * The list is kept as passed, not copied, so later changes to it show through getDocuments.
     */
    private final List<org.bson.Document> documents;

    public DocumentSample(List<org.bson.Document> documents) {
        this.documents = documents;
    }

    public List<org.bson.Document> getDocuments() {
        return documents;
    }
}

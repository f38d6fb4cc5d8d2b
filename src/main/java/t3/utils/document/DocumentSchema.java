package t3.utils.document;

import java.util.List;

/**
 * The fields found in a set of documents, as a tree: each field once, with the type it was last
 * seen with, nested fields under their parent.
 */
public class DocumentSchema extends DocumentValue {

    public DocumentSchema() {
        // With no name and no parent, the paths of its fields start at their own names.
        super(null, FieldType.DOCUMENT);
    }

    /** The top-level fields. */
    public List<DocumentValue> getValues() {
        return getChildren();
    }
}

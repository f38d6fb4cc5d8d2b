/*
 * Names the three ways an import writes into an existing collection, each with a short label and a
 * one-line explanation.
 */
package t3.utils.export;

/**
 * How documents are written into a target collection that may already hold documents.
 */
public enum ExportInsertionMethod {

    INSERT("Insert", "Insert documents; documents whose _id already exists are skipped"),
    OVERWRITE_EXISTING("Overwrite", "Insert documents, overwriting documents with the same _id"),
    DROP_EXISTING_COLLECTION("Drop", "Drop the target collection, then insert all documents");

    private final String shortDescription;
    private final String longDescription;

    ExportInsertionMethod(String shortDescription, String longDescription) {
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }

    /**
     * The short label is what the constant's string form shows, e.g. "Drop"; name() still gives
     * the constant's own name.
     */
    @Override
    public String toString() {
        return shortDescription;
    }
}

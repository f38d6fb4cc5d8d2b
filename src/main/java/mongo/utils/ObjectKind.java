package mongo.utils;

/** What kind of database object a tab shows. */
public enum ObjectKind {
    /**
     * The label is the text shown for each kind.
     */
    COLLECTION("Collection"), VIEW("View");

    private final String label;

    ObjectKind(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

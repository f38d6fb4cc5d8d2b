package t3.eldanex.gui.mapping;

/**
 * Where the columns of a joined table go in the documents.
 */
public enum ChildFieldsMode {
    NESTED_OBJECT("Yes, as fields of a nested object"),
    TOP_LEVEL_FIELDS("Yes, as fields next to the others"),
    NO_FIELDS("No, add no fields");

    /**
     * Each description answers whether the joined columns are added, and where they go.
     */
    private final String description;

    ChildFieldsMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

package t3.eldanex.gui.scan;

/**
 * How the fields of a source are found: from a sample of documents, from all of them, or not at
 * all.
 */
public enum ScanMode {
    QUICK("Quick scan of a sample of documents"),
    FULL("Full scan of all documents"),
    DO_NOT_SCAN("Do not scan");

    /**
     * The user-facing text of the mode, fixed per constant.
     */
    private final String description;

    ScanMode(String description) {
        this.description = description;
    }

    /**
     * Text given to the constant when it was declared, for showing to the user.
     */
    public String getDescription() {
        return description;
    }
}

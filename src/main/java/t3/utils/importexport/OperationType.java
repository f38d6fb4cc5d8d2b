package t3.utils.importexport;

/**
 * The kind of transfer, which names its progress messages.
 */
public enum OperationType {
    IMPORT("imported"),
    EXPORT("exported"),
    COPY("copied");

    /**
     * Ends progress messages, e.g. "12 documents copied".
     */
    private final String pastTense;

    OperationType(String pastTense) {
        this.pastTense = pastTense;
    }

    public String getPastTense() {
        return pastTense;
    }
}

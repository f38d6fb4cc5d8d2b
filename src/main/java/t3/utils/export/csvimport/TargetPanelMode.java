package t3.utils.export.csvimport;

/**
 * Whether a target panel picks where data is read from or where it is written to.
 */
public enum TargetPanelMode {
    SOURCE("Source"),
    TARGET("Target");

    /**
     * Prefixes the panel labels, as in "Source database:".
     */
    final String title;

    TargetPanelMode(String title) {
        this.title = title;
    }
}

package t3.limits;

/**
 * Caps of reads that only fill previews and samples, not exports.
 */
public final class ExportLimits {

    /** The most documents a filled preview or sample reads. */
    public static int documentLimit = 1_000;

    /**
     * This class cannot be instantiated; only the static limit is used.
     */
    private ExportLimits() {
    }
}

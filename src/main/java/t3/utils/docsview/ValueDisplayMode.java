package t3.utils.docsview;

/**
 * All available table value display modes.
 */
public enum ValueDisplayMode {
    /** Hide table values. */
    OFF("Off", 0),
    /** Display trimmed table values. */
    COMPACT("Compact", 500),
    /** Display full table values. */
    FULL_VALUES("Full Values", 0);

    /**
     * sizeLimit 0 means no limit; only COMPACT limits, at 500.
     */
    private final String description;
    private final int sizeLimit;


    /**
     * Private constructor.
     * @param description  the description/ name of the mode
     * @param sizeLimit  the value size limit for this mode. 0 for no limit.
     */
    ValueDisplayMode(String description, int sizeLimit) {
        this.description = description;
        this.sizeLimit = sizeLimit;
    }


    /**
     * Get a description of this value display mode.
     * @return the description as string
     */
    public String getDescription() {
        return description;
    }


    /**
     * Returns 0 for {@link ValueDisplayMode#OFF} and {@link ValueDisplayMode#FULL_VALUES}, and a value greater zero for
     * {@link ValueDisplayMode#COMPACT}.
     * @return the size limit 
     */
    public int getSizeLimit() {
        return sizeLimit;
    }


    /**
     * Returns true when mode is OFF.
     * @return true if mode is OFF
     */
    public boolean isOff() {
        // valueOf(name()) yields this same constant, so this equals this == OFF.
        return ValueDisplayMode.valueOf(name()) == ValueDisplayMode.OFF;
    }


    /**
     * Returns true when mode is COMPACT.
     * @return true if mode is COMPACT
     */
    public boolean isCompact() {
        return ValueDisplayMode.valueOf(name()) == ValueDisplayMode.COMPACT;
    }


    /**
     * Returns true when mode is FULL_VALUES.
     * @return true if mode is FULL_VALUES
     */
    public boolean isFullValues() {
        return ValueDisplayMode.valueOf(name()) == ValueDisplayMode.FULL_VALUES;
    }
}

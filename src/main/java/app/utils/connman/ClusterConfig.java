package app.utils.connman;

/**
 * Read preference mode of a replica set, sharded cluster or seed list connection.
 */
public enum ClusterConfig {
    PRIMARY("primary"), PRIMARY_PREFERRED("primaryPreferred"), SECONDARY("secondary"),
    SECONDARY_PREFERRED("secondaryPreferred"), NEAREST("nearest");

    /**
     * fromString falls back to this value.
     */
    public static final ClusterConfig DEFAULT = PRIMARY;

    private final String mode;

    ClusterConfig(String mode) {
        this.mode = mode;
    }

    /** The mode as the driver and the shell spell it, e.g. "secondaryPreferred". */
    public String toUriString() {
        return mode;
    }

    @Override
    public String toString() {
        return mode;
    }

    /** Accepts the mode or the constant name; anything else gives DEFAULT. */
    public static ClusterConfig fromString(String text) {
        for (ClusterConfig c : values()) {
            // Matching ignores case, so "secondarypreferred" and "SECONDARY_PREFERRED" both give
            // SECONDARY_PREFERRED. A null text gives DEFAULT.
            if (c.mode.equalsIgnoreCase(text) || c.name().equalsIgnoreCase(text)) {
                return c;
            }
        }
        return DEFAULT;
    }
}

package app.utils.connman;

/**
 * Authentication mode of a connection.
 */
public enum AuthMechanism {
    /**
     * The label is for display. fromString accepts either the label or the constant name.
     */
    NONE("None"), SHA1("SCRAM-SHA-1"), SHA256("SCRAM-SHA-256"), LDAP("LDAP (PLAIN)"), KERBEROS("Kerberos (GSSAPI)"),
    X509("X.509");

    private final String label;

    AuthMechanism(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Reads a stored name; unknown or empty text gives NONE. */
    public static AuthMechanism fromString(String text) {
        for (AuthMechanism m : values()) {
            // Matching ignores case, so "sha256" and "scram-sha-256" both give SHA256. A null text
            // matches nothing and gives NONE.
            if (m.name().equalsIgnoreCase(text) || m.label.equalsIgnoreCase(text)) {
                return m;
            }
        }
        return NONE;
    }
}

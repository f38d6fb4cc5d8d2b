package t3.utils.certs;

/**
 * Where the root CA certificates that validate the server come from.
 */
public enum CertificateUsagePreference {
    DEFAULT, FROM_FILE, FROM_OS, ACCEPT_ANY;

    /** Unknown or empty text gives DEFAULT. */
    public static CertificateUsagePreference fromString(String text) {
        // Case is ignored, so "from_os" gives FROM_OS; a null text matches no constant.
        for (CertificateUsagePreference p : values()) {
            if (p.name().equalsIgnoreCase(text)) {
                return p;
            }
        }
        return DEFAULT;
    }
}

package mongo.utils;

/**
 * Switches an administrator can set with system properties when starting the application.
 */
public final class FeatureFlags {

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /** False when -Dconnman.allowCertificateFiles=false forbids certificate files in connections. */
    public boolean isCertificateFileAllowed() {
        // Unset means allowed. Any value other than "true", ignoring case, forbids certificate
        // files.
        return Boolean.parseBoolean(System.getProperty("connman.allowCertificateFiles", "true"));
    }
}

package t3.common.lic;

/**
 * Whether a licence is in force, with the reason when it is not.
 */
public final class LicenseStatus {
    /**
     * The only active status. of() always gives an inactive one, so isActive is true only for
     * ACTIVE.
     */
    public static final LicenseStatus ACTIVE = new LicenseStatus(true, "The license is active.");

    private final boolean active;
    private final String message;

    private LicenseStatus(boolean active, String message) {
        this.active = active;
        this.message = message;
    }

    /**
     * A status that is not in force, for the given reason.
     */
    public static LicenseStatus of(String reason) {
        return new LicenseStatus(false, reason);
    }

    public boolean isActive() {
        return active;
    }

    public String getMessage() {
        return message;
    }
}

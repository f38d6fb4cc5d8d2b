package t3.common.lic.account;

import java.util.Optional;

import org.pmw.tinylog.Logger;

import t3.common.lic.License;

/**
 * Stand-in for the vendor's licence server, which cannot be reached from here: it confirms no
 * key and no account, so every validation is refused.
 */
public final class LicenseServer {
    private LicenseServer() {
    }

    /**
     * The licence the server confirms for the key: always none, the key is refused.
     */
    public static Optional<License> validate(String key) {
        // Logs a warning on every call. LicenseStore maps the empty result to License.NONE.
        Logger.warn("The license server cannot be reached; the license key is refused.");
        return Optional.empty();
    }
}

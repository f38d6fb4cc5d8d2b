package t3.common.lic.stored;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.pmw.tinylog.Logger;

import t3.common.lic.License;
import t3.common.lic.LicenseContext;
import t3.common.lic.account.LicenseServer;

/**
 * One stored licence key, kept in the user's preferences under its name. A key counts only as
 * far as the licence server confirms it.
 */
public class LicenseStorage {
    /**
     * The storage format this release writes; a key stored in a higher format came from a newer
     * release.
     */
    public static final int FORMAT = 2;
    /**
     * Shared by all storages and never cleared, so each key goes to the licence server once per
     * process, and a refused key stays NONE until restart.
     */
    private static final Map<String, License> confirmed = new ConcurrentHashMap<>();

    private final Preferences node;

    public LicenseStorage(LicenseContext context, String name) {
        // Each name gets its own preferences node, so storages with different names never share a
        // key.
        this.node = Preferences.userRoot().node("t3/lic/" + name);
    }

    public void store(String key) {
        // Trimmed here and again in findLicense, so the stored key and a key typed with spaces hit
        // the same cache entry.
        node.put("key", key.trim());
        // Written with the key so that a release with a lower FORMAT can tell the key is too new
        // for it.
        node.putInt("format", FORMAT);
        flush();
    }

    public void clear() {
        node.remove("key");
        node.remove("format");
        flush();
    }

    public String getKey() {
        return node.get("key", null);
    }

    public boolean hasLicense() {
        return getKey() != null;
    }

    public boolean isTooNew() {
        // A missing format counts as the current one, so a key stored without it is never too new.
        return node.getInt("format", FORMAT) > FORMAT;
    }

    public boolean isLicenseFor(String licenseeEmail) {
        License license = getLicense();
        // Only stored licences carry a licensee; a trial or NONE gives false. Case is ignored.
        return license instanceof StoredLicense && ((StoredLicense) license).getLicensee().equalsIgnoreCase(licenseeEmail);
    }

    /**
     * The licence of the stored key, or none.
     */
    public License getLicense() {
        String key = getKey();
        return key == null ? License.NONE : findLicense(key);
    }

    public License getStoredLicense() {
        return getLicense();
    }

    /**
     * The licence the server confirms for the key, asked once per key; none when it refuses.
     */
    public License findLicense(String licenseKey) {
        return confirmed.computeIfAbsent(licenseKey.trim(), k -> LicenseServer.validate(k).orElse(License.NONE));
    }

    private void flush() {
        try {
            // A failed flush is logged, not thrown, so store and clear never fail their caller.
            node.flush();
        } catch (BackingStoreException e) {
            Logger.error(e, "Unable to store the license key.");
        }
    }
}

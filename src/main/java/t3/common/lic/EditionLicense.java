package t3.common.lic;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.pmw.tinylog.Logger;

import mongo.utils.Edition;
import t3.common.lic.commercial.CommercialLicense;
import t3.common.lic.stored.LicenseStorage;
import t3.utils.connman.version.Version;

/**
 * The licences of one edition: its stored key and its local trial. The trial record lives in
 * the user's preferences, outside the program's home folder, with a checksum, so reinstalling
 * does not start it again; a record that was edited, or a clock turned back before its start,
 * is tamper evidence, which is kept for every edition and stops new trials.
 */
public class EditionLicense {
    /**
     * Days of a first trial. EXTRA_DAYS is the length of a reactivated or renewed trial.
     */
    private static final int INITIAL_DAYS = 30;
    private static final int EXTRA_DAYS = 7;
    /**
     * Shared by every edition. Each trial record is a child node, and the tamper flag sits here,
     * so evidence from one edition shows for all of them.
     */
    private static final Preferences ROOT = Preferences.userRoot().node("t3/lic");

    private final Edition edition;
    private final LicenseContext context;
    private final LicenseStorage storage;
    private final Preferences trial;

    public EditionLicense(Edition edition) {
        this(edition, LicenseContext.forCurrentEnvironment());
    }

    public EditionLicense(Edition edition, LicenseContext context) {
        this.edition = edition;
        this.context = context;
        this.storage = new LicenseStorage(context, "license_" + edition.name().toLowerCase());
        this.trial = ROOT.node("trial_" + edition.name().toLowerCase());
    }

    /**
     * Judged by the context's end time in the system time zone, not by the wall clock.
     */
    private LocalDate today() {
        return LocalDate.ofInstant(context.getEndTime(), ZoneId.systemDefault());
    }

    /**
     * The edition's trial, or none (with the tamper evidence) when it has none or its record is
     * not to be trusted.
     */
    public License getLicense() {
        CommercialLicense license = getTrial();
        if (license == null) {
            // NoLicense is one shared instance, so this sets the flag that every caller sees.
            NoLicense.INSTANCE.setTampered(isTampered());
            return NoLicense.INSTANCE;
        }
        return license;
    }

    /**
     * The trial as its record holds it, or null without a trusted record.
     */
    public CommercialLicense getTrial() {
        // No start means no trial was ever written for this edition.
        String start = trial.get("start", null);
        if (start == null) {
            return null;
        }
        // A changed field gives a different checksum, and a start after today means the clock went
        // back. Either case records tamper evidence, as a side effect of merely reading.
        if (!checksum().equals(trial.get("sum", "")) || today().isBefore(LocalDate.parse(start))) {
            Logger.warn("The trial record of {} is not to be trusted.", edition);
            setTampered(true);
            return null;
        }
        return new CommercialLicense(edition, LocalDate.parse(start), trial.getInt("days", 0), today(),
                Version.parse(trial.get("version", "0.0")), trial.getBoolean("updated", false), trial.getBoolean("disabled", false));
    }

    public License getStoredLicense() {
        return storage.getLicense();
    }

    public License getBestStoredLicense() {
        return getStoredLicense();
    }

    /**
     * The stored licence when it is in force, else the trial, else the stored licence.
     */
    public License getBestLicense() {
        License stored = getStoredLicense();
        License license = getLicense();
        // Example: an inactive stored key and a running trial give the trial. With no trial, the
        // inactive stored key is returned.
        return stored.getStatus().isActive() || license.isNone() ? stored : license;
    }

    public LicenseStorage getStorage() {
        return storage;
    }

    /**
     * True once the one-off extension of the trial has been given.
     */
    public boolean hasUsedTrial() {
        return trial.getBoolean("renewed", false);
    }

    public void installTrial(boolean isTampered) {
        write(today(), INITIAL_DAYS, context.getVersion(), false, false, isTampered);
    }

    /**
     * A short trial for the running release.
     */
    public void installReactivatedTrial() {
        // Keeps the renewed flag as it was, so reactivating does not give the extension back.
        write(today(), EXTRA_DAYS, context.getVersion(), true, hasUsedTrial(), false);
    }

    /**
     * The one-off extension: a short trial from today.
     */
    public void installRenewedTrial() {
        // Reading the trial may itself set tamper evidence. Without a trusted record, the running
        // version and "not updated" are used.
        CommercialLicense current = getTrial();
        write(today(), EXTRA_DAYS, current == null ? context.getVersion() : current.getIssueVersion(),
                current != null && current.isUpdated(), true, false);
    }

    public void setTampered(boolean isTampered) {
        // Written at ROOT, not in the edition's node, so it applies to every edition.
        ROOT.putBoolean("tampered", isTampered);
        flush();
    }

    private static boolean isTampered() {
        return ROOT.getBoolean("tampered", false);
    }

    /**
     * Clears the stored key; the trial record stays, as it tells which trials were used.
     */
    public void resetLicenses() {
        storage.clear();
    }

    public static void resetAllLicenses() {
        for (Edition edition : Edition.values()) {
            new EditionLicense(edition).resetLicenses();
        }
    }

    /**
     * checksum reads the values just put, so sum must be written last. Written earlier, it would
     * hold the sum of the old fields.
     */
    private void write(LocalDate start, int days, Version version, boolean updated, boolean renewed, boolean disabled) {
        trial.put("start", start.toString());
        trial.putInt("days", days);
        trial.put("version", version.toString());
        trial.putBoolean("updated", updated);
        trial.putBoolean("renewed", renewed);
        trial.putBoolean("disabled", disabled);
        trial.put("sum", checksum());
        flush();
    }

    private String checksum() {
        // Covers the edition name and every field except sum, joined as
        // edition|start|days|version|updated|renewed|disabled. A record copied to another edition
        // fails the check.
        String record = String.join("|", edition.name(), trial.get("start", ""), trial.get("days", ""),
                trial.get("version", ""), trial.get("updated", ""), trial.get("renewed", ""), trial.get("disabled", ""));
        return Hashing.sha256().hashString(record, StandardCharsets.UTF_8).toString();
    }

    private void flush() {
        try {
            // A failure is only logged, and the caller is not told.
            ROOT.flush();
        } catch (BackingStoreException e) {
            Logger.error(e, "Unable to store the trial record.");
        }
    }
}

/*
 * Tests licence handling through InsertionMode and LicenseManager on licence records kept under
 * the t3/lic preferences node. Every test starts from cleared records. daysLater builds managers
 * whose clock is moved by a number of days, which lets a trial be started in the past. The tests
 * then check trial start, expiry, key entry and a hand-edited trial record.
 */
package t3.common.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mongo.utils.Environment;
import mongo.utils.InsertionMode;
import t3.common.lic.commercial.CommercialLicense;

/**
 * The licence records live under java.util.prefs, whose root the build points at a folder of its
 * own (surefire: target/prefs); each test starts from an empty record.
 */
class LicenseManagerTest {

    @BeforeEach
    void clearLicenses() throws Exception {
        clear(Preferences.userRoot().node("t3/lic"));
    }

    /**
     * Removes the keys of the node and of every child node recursively, then flushes so the
     * cleared state is written out before the test runs.
     */
    private static void clear(Preferences node) throws Exception {
        node.clear();
        for (String child : node.childrenNames()) {
            clear(node.node(child));
        }
        node.flush();
    }

    /**
     * Both instants of the LicenseContext are set to now shifted by days, with negative values
     * reaching into the past.
     */
    private static LicenseManager daysLater(int days) {
        Instant now = Instant.now().plus(Duration.ofDays(days));
        return new LicenseManager(new LicenseContext(Environment.getCurrentVersion(), now, now));
    }

    @Test
    void freshInstallStartsTheTrialOnceOnly() {
        // On empty records the app counts as a new install with no active licence.
        InsertionMode.initializeApp();
        assertTrue(InsertionMode.isNewInstall());
        assertFalse(InsertionMode.hasActiveLicense());

        InsertionMode.startTrial();
        assertTrue(InsertionMode.hasActiveLicense());
        CommercialLicense trial = assertInstanceOf(CommercialLicense.class, InsertionMode.getLicense());
        assertTrue(trial.isEnterprise());
        // The trial is an enterprise CommercialLicense with a count of 30.
        assertEquals(30, trial.getCount());

        // A second start reads back the stored trial, so it is no longer a new install and the
        // licence is still active.
        InsertionMode.initializeApp();
        assertFalse(InsertionMode.isNewInstall());
        assertTrue(InsertionMode.hasActiveLicense());
    }

    @Test
    void endedTrialIsRefusedAndNoKeyPassesTheGate() {
        // Starts the trial 31 days in the past, so from today's clock it has run out and a second
        // trial is refused.
        daysLater(-31).installInitialTrial();
        assertFalse(daysLater(0).installInitialTrial());

        InsertionMode.initializeApp();
        assertFalse(InsertionMode.isNewInstall());
        assertFalse(InsertionMode.hasActiveLicense());
        assertFalse(InsertionMode.isLicenseExpiring());
        // Asking for a trial again does not activate a licence once one has ended.
        InsertionMode.startTrial();
        assertFalse(InsertionMode.hasActiveLicense());

        // A made-up key gives an inactive licence and is not kept as the installed key.
        License found = InsertionMode.installLicenseKey("ABCD-EFGH-IJKL");
        assertFalse(found.getStatus().isActive());
        assertFalse(InsertionMode.hasLicenseKey());
        assertFalse(InsertionMode.hasActiveLicense());
    }

    @Test
    void editedTrialRecordIsTamperEvidence() {
        daysLater(0).installInitialTrial();
        // Raising the stored trial length by hand must make the record count as tampered with.
        Preferences.userRoot().node("t3/lic/trial_enterprise").putInt("days", 3650);

        LicenseManager manager = daysLater(0);
        // After the edit no licence is active and no new trial can be started.
        assertTrue(manager.getBestLicense().isNone());
        assertFalse(manager.isTrialAvailable());
        assertFalse(manager.installInitialTrial());
    }
}

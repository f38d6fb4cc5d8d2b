package t3.common.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mongo.utils.Environment;
import mongo.utils.InsertionMode;
import t3.common.lic.commercial.CommercialLicense;

class LicenseManagerTest {
    static {
        try {
            System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] saved;

    /**
     * The machine's licence records are kept aside while the tests run, and put back after.
     */
    @BeforeAll
    static void saveLicenses() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Preferences.userRoot().node("t3/lic").exportSubtree(out);
        saved = out.toByteArray();
    }

    @AfterAll
    static void restoreLicenses() throws Exception {
        clear(Preferences.userRoot().node("t3/lic"));
        Preferences.importPreferences(new ByteArrayInputStream(saved));
    }

    @BeforeEach
    void clearLicenses() throws Exception {
        clear(Preferences.userRoot().node("t3/lic"));
    }

    private static void clear(Preferences node) throws Exception {
        node.clear();
        for (String child : node.childrenNames()) {
            clear(node.node(child));
        }
    }

    private static LicenseManager daysLater(int days) {
        Instant now = Instant.now().plus(Duration.ofDays(days));
        return new LicenseManager(new LicenseContext(Environment.getCurrentVersion(), now, now));
    }

    @Test
    void freshInstallStartsTheTrialOnceOnly() {
        InsertionMode.initializeApp();
        assertTrue(InsertionMode.isNewInstall());
        assertFalse(InsertionMode.hasActiveLicense());

        InsertionMode.startTrial();
        assertTrue(InsertionMode.hasActiveLicense());
        CommercialLicense trial = assertInstanceOf(CommercialLicense.class, InsertionMode.getLicense());
        assertTrue(trial.isEnterprise());
        assertEquals(30, trial.getCount());

        InsertionMode.initializeApp();
        assertFalse(InsertionMode.isNewInstall());
        assertTrue(InsertionMode.hasActiveLicense());
    }

    @Test
    void endedTrialIsRefusedAndNoKeyPassesTheGate() {
        daysLater(0).installInitialTrial();
        LicenseManager later = daysLater(31);
        assertFalse(later.getBestLicense().getStatus().isActive());
        assertFalse(later.isTrialAvailable());
        assertFalse(later.installInitialTrial());

        InsertionMode.initializeApp();
        License found = InsertionMode.installLicenseKey("ABCD-EFGH-IJKL");
        assertFalse(found.getStatus().isActive());
        assertFalse(InsertionMode.hasLicenseKey());
    }

    @Test
    void endedTrialIsExtendedOnlyOnce() {
        daysLater(-31).installInitialTrial();
        LicenseManager manager = daysLater(0);
        assertTrue(manager.isRenewalAllowed());
        assertFalse(manager.isReactivationAllowed());
        assertTrue(manager.installRenewedTrial());
        assertTrue(manager.getBestLicense().getStatus().isActive());
        assertFalse(manager.installRenewedTrial());
    }

    @Test
    void editedTrialRecordIsTamperEvidence() {
        daysLater(0).installInitialTrial();
        Preferences.userRoot().node("t3/lic/trial_enterprise").putInt("days", 3650);

        LicenseManager manager = daysLater(0);
        assertTrue(manager.getBestLicense().isNone());
        assertFalse(manager.isTrialAvailable());
        assertFalse(manager.installInitialTrial());
    }
}

/*
 * Gathers licenses from three sources (the license store, the "license_v2" storage and one
 * EditionLicense per edition), all built from one LicenseContext, and ranks them with selectBest
 * to decide which license is in effect and whether Enterprise is available. The availability
 * checks feed the install methods: updateTrialLicense tries an initial trial first and a
 * reactivated one only when no initial trial is available. Each install method re-checks its own
 * condition before delegating to the Enterprise EditionLicense, and install failures are logged
 * and reported as false rather than thrown.
 */
package t3.common.lic;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.Version;
import mongo.utils.Comparators;
import mongo.utils.Edition;
import mongo.utils.Environment;
import t3.common.lic.account.LicenseStore;
import t3.common.lic.trial.TrialLicense;
import t3.common.lic.legacy.LegacyLicense;
import t3.common.lic.stored.LicenseStorage;
import t3.common.lic.stored.StoredLicense;
import t3.common.lic.commercial.CommercialLicense;

/**
 * Combines the trial, stored and per-edition licenses of the current user into a single view.
 */
public class LicenseManager {
    /**
     * Built once when the class loads; it is declared before current so that the no-argument
     * constructor used by current sees it already set rather than null.
     */
    private static final LicenseContext defaultContext = LicenseContext.forCurrentEnvironment();
    /**
     * The manager of the running program's licences.
     */
    public static final LicenseManager current = new LicenseManager();
    private final ImmutableList<EditionLicense> editionLicenses;
    private final LicenseContext context;
    private final LicenseStorage storedLicense;
    private final LicenseStore licenseStore;

    public LicenseManager() {
        this(defaultContext);
    }

    public LicenseManager(LicenseContext context) {
        this.context = context;
        // The order Enterprise, Pro, Core must match the indexes 0, 1 and 2 used in
        // editionLicense.
        this.editionLicenses =
                ImmutableList.of(
                        new EditionLicense(Edition.ENTERPRISE, context),
                        new EditionLicense(Edition.PRO, context),
                        new EditionLicense(Edition.CORE, context));
        this.storedLicense = new LicenseStorage(context, "license_v2");
        this.licenseStore = LicenseStore.getInstance();
    }


    /**
     * Returns the best of all licenses: active ones first, then by edition and by license type.
     */
    public License getBestLicense() {
        // Candidates are the store's license, the stored key license and the best license of each
        // edition; selectBest alone decides among them, so a new source here changes the result
        // only through its ranking.
        List<License> everyLicense = new ArrayList<>();
        everyLicense.add(licenseStore.getLicense());
        everyLicense.add(storedLicense.getLicense());
        everyLicense.addAll(editionLicenses.stream().map(EditionLicense::getBestLicense).collect(Collectors.toList()));

        return selectBest(everyLicense);
    }

    /**
     * True when the licence in use is limited: a trial or a proof of concept.
     */
    public boolean isLicensed() {
        License license = getBestLicense();
        // Gives true only for a best license that is a trial or a proof of concept; an active
        // commercial license gives false.
        return license.isTrial() || license.isProofOfConcept();
    }

    public License getTrialLicense() {
        return licenseStore.getLicense();
    }

    public License getBestTrialOrStoredLicense() {
        List<License> everyLicense = new ArrayList<>();
        everyLicense.add(licenseStore.getLicense());
        everyLicense.add(getBestStoredLicense());

        return selectBest(everyLicense);
    }

    public License getBestStoredLicense() {
        List<License> everyLicense = new ArrayList<>();
        everyLicense.add(storedLicense.getLicense());
        // Same ranking as getBestLicense, but without the license store and with each edition's
        // stored license instead of its best one.
        everyLicense.addAll(editionLicenses.stream().map(EditionLicense::getBestStoredLicense).collect(Collectors.toList()));
        return selectBest(everyLicense);
    }

    public boolean hasStoredLicense() {
        return storedLicense.hasLicense();
    }

    public boolean isStoredLicenseTooNew() {
        return storedLicense.isTooNew();
    }

    public boolean isStoredLicenseFor(String licenseeEmail) {
        return storedLicense.isLicenseFor(licenseeEmail);
    }

    /**
     * Returns the license of the Enterprise edition.
     */
    public License getEnterpriseLicense() {
        return editionLicense(Edition.ENTERPRISE).getLicense();
    }

    /**
     * Returns the stored license of the Core edition.
     */
    public License getCoreLicense() {
        return editionLicense(Edition.CORE).getStoredLicense();
    }

    public boolean isTrialAvailable() {
        License enterpriseLicense = getEnterpriseLicense();
        // The cast relies on a license that reports isNone being a NoLicense; a set tamper flag
        // blocks the trial even when no license exists.
        if (enterpriseLicense.isNone()
                && !((NoLicense) enterpriseLicense).isTampered()) { // user hasn't tried anything yet AND there's no tamper-evidence
            return true;
        }
        return false;
    }

    /**
     * Compared as a version, not a date: a context version below 2020.10 makes
     * isReactivationAllowed return false.
     */
    public static final Version cutoffDate = Version.of(2020, 10);
    /**
     * Returns true if a trial may be reactivated in the current version.
     */
    public boolean isReactivationAllowed() {
        License enterpriseLicense = getEnterpriseLicense();

        if (!context.getVersion().isAtLeast(cutoffDate)) return false; // not allowed before the cutoff version

        // Any non-commercial Enterprise license, including none, allows reactivation; a commercial
        // one allows it only while it is valid for the running version.
        if (!(enterpriseLicense instanceof CommercialLicense)) {
            return true;
        }

        if (((CommercialLicense) enterpriseLicense).isValidFor(context.getVersion())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the Enterprise trial has not been used yet.
     */
    public boolean isRenewalAllowed() {
        return !editionLicense(Edition.ENTERPRISE).hasUsedTrial();
    }

    /**
     * Returns true if the best license is active and is either commercial or includes the Enterprise edition.
     */
    public boolean hasEnterpriseEdition() {
        License appropriateLicense = getBestLicense();

        // The checks run in order, so an inactive best license gives false even when it is
        // commercial or covers Enterprise.
        if (!appropriateLicense.getStatus().isActive()) { // e.g. expired
            return false;
        } else if (appropriateLicense.isCommercial()) { // commercial licenses
            return true;
        } else if (appropriateLicense.getEditions().contains(Edition.ENTERPRISE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when Enterprise is already available; otherwise an initial trial takes
     * precedence over a reactivated one.
     */
    public void updateTrialLicense() {
        if (!hasEnterpriseEdition()) {
            if (isTrialAvailable()) {
                installInitialTrial();
            } else if (isReactivationAllowed()) {
                installReactivatedTrial();
            }
        }
    }

    private License selectBest(Collection<License> everyLicense) {
        // Rank 0 for active, 1 for a present but inactive license, 2 for none; min picks the
        // lowest rank, and ties go to the edition order and then to the class order.
        Comparator<License> pickTimeLimitedActive = Comparator.comparingInt(l -> {
            if (l.getStatus().isActive()) {
                return 0; // valid for use
            } else if (!l.isNone()) {
                return 1; // inactive license
            } else {
                return 2; // no license
            }
        });
        Comparator<License> pickBestEdition = Comparator.comparing(License::getEdition, Comparators.inOrder(Edition.ENTERPRISE, Edition.PRO, Edition.CORE));
        // Compares exact runtime classes from getClass, so a license is placed by its own class
        // rather than by instanceof.
        Comparator<License> distinguishActualLicensesFromTrialOnes = Comparator.comparing(Object::getClass, Comparators.inOrder(
                TrialLicense.class,
                StoredLicense.class,
                CommercialLicense.class,
                LegacyLicense.class
        ));

        // Example: an active Pro trial and an active Enterprise stored license both rank 0, so the
        // Enterprise one wins; were both Enterprise, the TrialLicense would win because its class
        // is listed first.
        Comparator<License> license = pickTimeLimitedActive
                .thenComparing(pickBestEdition)
                .thenComparing(distinguishActualLicensesFromTrialOnes);

        // An empty collection gives License.NONE, though every caller here passes at least one
        // candidate.
        return everyLicense.stream().min(license).orElse(License.NONE);
    }

    /**
     * Stores the license key.
     */
    public void storeLicenseKey(String key) {
        storedLicense.store(key);
    }

    private EditionLicense editionLicense(Edition edition) {
        switch (edition) {
            case ENTERPRISE:
                return editionLicenses.get(0);
            case PRO:
                return editionLicenses.get(1);
            case CORE:
                return editionLicenses.get(2);
            // Not reached for the three editions above; any other edition yields null.
            default:
                return null;
        }
    }

    public boolean installInitialTrial() {
        try {
            License enterpriseLicense = getEnterpriseLicense();

            // Re-checked here because the method is public and can be called directly, not only
            // through updateTrialLicense.
            if (!isTrialAvailable()) {
                Logger.error("Initial trial license cannot be installed; the user has used some kind of trial already.");
                return false;
            }

            // The cast relies on isTrialAvailable having just confirmed that the Enterprise
            // license is none; its tamper flag is handed to the new trial.
            boolean isTampered = ((NoLicense) enterpriseLicense).isTampered();
            editionLicense(Edition.ENTERPRISE).installTrial(isTampered);
            return true;
        } catch (Exception e) {
            // Any exception, including a failed cast, is logged and turned into false.
            Logger.error(e, "Unable to install initial trial license.");
            return false;
        }
    }

    public boolean installReactivatedTrial() {
        try {
            // Checked again so direct callers meet the same version cutoff and commercial-validity
            // rules.
            if (!isReactivationAllowed()) {
                Logger.error("Reactivated trial license cannot be installed; a previous trial has been used already in the same .y version.");
                return false;
            }
            editionLicense(Edition.ENTERPRISE).installReactivatedTrial();
            return true;
        } catch (Exception e) {
            Logger.error(e, "Unable to install reactivated trial license.");
            return false;
        }
    }

    public boolean installRenewedTrial() {
        try {
            // Renewal is refused once the Enterprise edition reports its trial as used.
            if (!isRenewalAllowed()) {
                Logger.error("Renewed trial license cannot be installed; the trial has been used already");
                return false;
            }
            editionLicense(Edition.ENTERPRISE).installRenewedTrial();
            return true;
        } catch (Exception e) {
            Logger.error(e, "Unable to install renewed trial license.");
            return false;
        }
    }

    public void setTampered(boolean isTampered) {
        // The environment is refreshed before the Core edition's tamper flag is set.
        Environment.refresh();
        editionLicense(Edition.CORE).setTampered(isTampered);
    }

    public void resetLicenses() {
        clearStoredLicense();
        clearLicenseStore();
        // Clears the stored license and the store first, then each edition's licenses for this
        // manager's context.
        editionLicenses.forEach(EditionLicense::resetLicenses);
    }

    /**
     Clears every possible license - regardless of context.
     */
    public static void resetAllLicenses() {
        new LicenseManager().resetLicenses();
        // The static EditionLicense reset additionally covers licenses beyond this manager's
        // context.
        EditionLicense.resetAllLicenses();
    }

    /**
     * Adds the initial trial license if no license exists and triggers a refresh if required.
     */
    public void ensureEnterpriseTrial() {
        // A fresh manager built with the default context reads the Enterprise license, while
        // installInitialTrial runs on this instance.
        LicenseManager manager = new LicenseManager();
        EditionLicense enterpriseEditionLicense = manager.editionLicense(Edition.ENTERPRISE);
        try {
            License enterpriseLicense = enterpriseEditionLicense.getLicense();

            if (enterpriseLicense.isNone()) {
                installInitialTrial();
                // Re-read after installing so the refresh check below sees the new trial rather
                // than the earlier none.
                enterpriseLicense = enterpriseEditionLicense.getLicense();
            }

            // A commercial Enterprise license that needs refreshing triggers a refresh of the
            // edition's trial; every failure in this method is only logged.
            if (enterpriseLicense.isCommercial() && ((CommercialLicense) enterpriseLicense).needsRefresh()) {
                enterpriseEditionLicense.getTrial().refresh();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Ensures the Enterprise trial, then tries to reactivate and to renew it.
     */
    public void renewExpiredTrial() {
        // Runs first so that an Enterprise trial exists before reactivation and renewal are
        // attempted.
        ensureEnterpriseTrial();

        LicenseManager manager = new LicenseManager();
        EditionLicense enterpriseEditionLicense = manager.editionLicense(Edition.ENTERPRISE);
        // installReactivatedTrial returns false rather than throwing when refused, so refresh
        // still runs; any exception from refresh is dropped and the renewal step below still runs.
        try { // re-activate trial
            installReactivatedTrial();
            enterpriseEditionLicense.getTrial().refresh();
        } catch (Exception e) {}
        try { // renew trial
            installRenewedTrial();
            enterpriseEditionLicense.getTrial().refresh();
        } catch (Exception e) {}
    }

    public boolean isStoredLicenseInstalled() {
        // Identity comparison: only the exact License.NONE object counts as not installed.
        return storedLicense.getStoredLicense() != License.NONE;
    }

    /**
     * Finds the license for the given key, preferring an active one of the most valuable edition.
     */
    public License findLicenseForKey(String licenseKey) {
        License potential = License.NONE;

        // Editions are tried from most to least valuable, each through a newly built
        // EditionLicense given only the edition.
        for (Edition edition : Edition.valuesOrderedFromMostToLeastValuable()) {
            EditionLicense editionLicense = new EditionLicense(edition);
            License licenseForThisEdition = editionLicense.getStorage().findLicense(licenseKey);

            if (licenseForThisEdition.getStatus().isActive()) return licenseForThisEdition; // active takes precedence
            // Keeps the first non-NONE result. Example: Enterprise finds NONE, Pro finds inactive
            // X and Core finds inactive Y, so X is returned; had Core's been active, Core's would
            // be returned at once.
            if (potential == License.NONE) potential = licenseForThisEdition;
        }

        return potential;
    }

    public void clearStoredLicense() {
        boolean wasInstalledAlready = false;
        // An error while reading leaves the flag false, which only skips the edition-storage
        // clearing below; the stored license is cleared regardless.
        try { wasInstalledAlready = storedLicense.getLicense().isNone(); } catch (Exception e) { Logger.error(e); }
        storedLicense.clear();

        // The per-edition storages are cleared only when the stored license read as none before it
        // was cleared.
        if (wasInstalledAlready) {
            editionLicenses.forEach(license -> license.getStorage().clear());
        }
    }

    public void clearLicenseStore() {
        licenseStore.clear();
    }
}

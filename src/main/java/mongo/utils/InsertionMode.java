package mongo.utils;

import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.License;
import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseNotifications;
import t3.common.lic.account.LicenseStore;
import t3.common.lic.policy.ExpiringTrialLicense;
import t3.common.lic.version.VersionInfo;
import t3.eldanex.gui.license.NoticeSink;

/**
 * The program's facade to its name, release and licence: which licence is in force, which
 * features it includes, and the steps of starting a trial or activating a licence. Also runs
 * the hooks registered for the program's exit.
 */
public final class InsertionMode {
    private static final InsertionMode INSTANCE = new InsertionMode();
    private static final LicenseEvents licenseEvents = new LicenseEvents();
    /**
     * Copy-on-write, so hooks can be added from any thread and removals during the exit run do not
     * break iteration.
     */
    private static final List<Runnable> exitHooks = new CopyOnWriteArrayList<>();
    /**
     * Null until initializeApp runs; every call that uses the manager needs initializeApp first.
     */
    private static LicenseManager manager;
    /**
     * Volatile so that every thread sees each refresh. It stays NONE until the first read.
     */
    private static volatile License license = License.NONE;

    private InsertionMode() {
    }

    public static InsertionMode getInstance() {
        return INSTANCE;
    }

    public static String getName() {
        // Used as the title of feature dialogs and in Edition.getFullAppName.
        return "DataDesk";
    }

    public static VersionInfo getAppInfo() {
        return Environment.getVersionInfo();
    }

    public static VersionInfo getVersionInfo() {
        return Environment.getVersionInfo();
    }

    public static boolean isDebugMode() {
        // True only for the value "true", ignoring case; unset is false.
        return Boolean.getBoolean("3t.debug");
    }

    public static boolean isDevMode() {
        return Boolean.getBoolean("3t.dev");
    }

    /**
     * Reads the licences; runs before the settings are loaded.
     */
    public static void initializeApp() {
        manager = LicenseManager.current;
        refreshLicenseState();
    }

    /**
     * Makes the exit hooks run also when the process is ended from outside.
     */
    public static void initializeEnvironment() {
        // The named thread runs shutdownEnvironment when the JVM exits. Hooks that have already
        // run are not repeated.
        Runtime.getRuntime().addShutdownHook(new Thread(InsertionMode::shutdownEnvironment, "shutdownEnvironment"));
    }

    public static void onExit(Runnable hook) {
        exitHooks.add(hook);
    }

    /**
     * Runs each exit hook once, in the order they were registered.
     */
    public static void shutdownEnvironment() {
        // Iterates a snapshot, so a hook added during the run goes to a later call, not this one.
        for (Runnable hook : exitHooks) {
            // Removed before it runs, so a second call, such as the shutdown hook after a normal
            // exit, skips it. A failed hook is not retried.
            exitHooks.remove(hook);
            try {
                hook.run();
            } catch (RuntimeException e) {
                // One failed hook does not stop the others.
                Logger.error(e, "Exit hook failed.");
            }
        }
    }

    /**
     * Reads the best licence again and tells the observers of the licence events when it changed.
     */
    public static void refreshLicenseState() {
        // Kept so it can be compared with the new licence.
        License previous = license;
        license = manager.getBestLicense();
        // Only the name and the active flag count; other changes fire no event.
        if (!Objects.equals(previous.getName(), license.getName())
                || previous.getStatus().isActive() != license.getStatus().isActive()) {
            licenseEvents.fire(license);
        }
    }

    public static Observable getLicenseEvents() {
        return licenseEvents;
    }

    public static License getLicense() {
        return license;
    }

    public static License getCurrentLicense() {
        return license;
    }

    /**
     * The best licence installed by a key or held by the account, or none.
     */
    public static License getInstalledLicense() {
        return manager.getBestTrialOrStoredLicense();
    }

    /**
     * The account licence waiting to replace the current one, or none.
     */
    public static License getPendingLicense() {
        return manager.getTrialLicense();
    }

    public static Edition currentEdition() {
        return license.getEdition();
    }

    public static boolean hasActiveLicense() {
        return license.getStatus().isActive();
    }

    /**
     * True on a first start: no trial was used yet, and there is no tamper evidence.
     */
    public static boolean isNewInstall() {
        return manager.isTrialAvailable();
    }

    public static boolean hasLicenseKey() {
        return manager.hasStoredLicense();
    }

    public static boolean isLicenseTooNew() {
        return manager.isStoredLicenseTooNew();
    }

    public static void startTrial() {
        if (manager.installInitialTrial()) {
            Logger.info("Trial license started.");
        }
        refreshLicenseState();
    }

    /**
     * True when the licence in force is missing or time-limited while the licence store holds
     * another licence waiting to replace it.
     */
    public static boolean isLicenseExpiring() {
        License pending = getPendingLicense();
        // An identity test: a pending licence that is the very object in force does not count.
        return (license.isNone() || license.isTimeLimited()) && !pending.isNone() && pending != license;
    }

    /**
     * Puts the pending licence in force once the licence server has validated it.
     */
    public static void activateLicense() {
        // The licence is read again whatever the outcome of the wait.
        LicenseStore.getInstance().awaitValidation(10000);
        refreshLicenseState();
    }

    public static void resetLicense() {
        manager.resetLicenses();
        refreshLicenseState();
    }

    /**
     * Stores the key when the licence server confirms an active licence for it.
     */
    public static License installLicenseKey(String key) {
        License found = manager.findLicenseForKey(key);
        // Only an active licence stores the key. An inactive one is still returned so the caller
        // can show its status.
        if (found.getStatus().isActive()) {
            manager.storeLicenseKey(key);
            refreshLicenseState();
        }
        return found;
    }

    /**
     * Shows the notices about the licences (a trial ending, a licence expiring...) and withdraws
     * those that no longer apply.
     */
    public static void postLicenseNotices(NoticeSink sink) {
        License current = manager.getEnterpriseLicense();
        // Null unless the enterprise licence is an expiring trial.
        ExpiringTrialLicense trial = current instanceof ExpiringTrialLicense ? (ExpiringTrialLicense) current : null;
        new LicenseNotifications(current, license, trial, LicenseStore.getInstance().getUsageToken()).addNotifications(sink);
    }

    public static boolean hasFeature(Feature feature) {
        // Needs an active licence whose editions include the feature's edition.
        return hasActiveLicense() && license.getEditions().contains(feature.getEdition());
    }

    /**
     * Tells the user when the licence lacks the feature.
     */
    public static boolean checkFeature(Shell shell, Feature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        // Opens a modal dialog, so call this on the display thread.
        MessageDialog.openInformation(shell, getName(), feature.getDisplayName() + " is part of the "
                + feature.getEdition() + " edition, which your license does not include.");
        return false;
    }

    /**
     * Like checkFeature, on the licence state read again first.
     */
    public static boolean hasFeatureForShell(Shell shell, Feature feature) {
        // May fire licence events before the check runs.
        refreshLicenseState();
        return checkFeature(shell, feature);
    }

    public boolean isFeatureUnlocked() {
        return hasFeature(Feature.DATA_MASKING);
    }

    /**
     * Tells its observers of each change of the licence in force.
     */
    private static final class LicenseEvents extends Observable {
        void fire(License newLicense) {
            // Observable notifies only after setChanged, so without it fire would do nothing.
            setChanged();
            notifyObservers(newLicense);
        }
    }
}

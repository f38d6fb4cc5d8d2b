/*
 * Launches the desktop app. main configures SWT and logging, and refuses to run under certain JVM
 * options or without a usable home directory. It then loads settings, applies the theme, runs
 * license setup and hands over to AppRunner.run. Each failed check shows an error in its own
 * short-lived Display and exits the JVM, with status 1 for startup problems and -1 for license
 * problems. runLicenseSetup exits when no active license remains, so the main UI starts only with
 * one.
 */
package t3.eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.Policy;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

import t3.common.lic.License;
import t3.common.lic.LicenseInfo;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.account.LicenseStore;
import t3.common.lic.trial.LicenseRenewalPrompt;
import t3.common.lic.gui.dialogs.LicenseDialog;
import t3.eldanex.gui.setup.LicenseWizard;
import t3.eldanex.gui.setup.SetupWizard;
import mongo.utils.AppPaths;
import mongo.utils.InsertionMode;
import mongo.utils.Platform;
import t3.utils.gui.theming.Theme2;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.settings.AppSettings;
import t3.utils.shell.ShellHelper;

public class Studio3TApp {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void main(final String[] args) {
        // Auto-scaling is off on macOS and set to integer200 elsewhere; both properties are set
        // before logging and before any Display exists.
        System.setProperty("swt.autoScale", Platform.isMac() ? "false" : "integer200");
        System.setProperty("jna.nosys", "true");
        // Logging is configured before the version line and every later step, so their messages
        // reach the log file.
        configureLogging();

        AppVersionLogger.logVersion();

        //VM various options
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> aList = runtimeMxBean.getInputArguments();

        // Outside debug mode, the app stops when a -javaagent argument is present or when the
        // attach mechanism is not explicitly disabled.
        if (shouldExitForJvmOptions(aList)) {
            showJavaAgentError(aList);
            System.exit(1);
        }

        if (!checkUserHomeDirectory()) {
            System.exit(1);
        }

        InsertionMode.initializeApp();
        AppSettings.load();

        // A stored license that only newer versions understand ends startup after a message.
        if (InsertionMode.isLicenseTooNew()) {
            showUpdateLicenseDialog();
            System.exit(-1);
        }

        Theme2 theme = AppSettings.getInstance().getTheme();

        // On macOS the system theme is used when the user chose it, or when the user chose dark
        // while the system itself is dark.
        if (Platform.isMac() && (theme == Theme2.system_theme || Display.isSystemDarkTheme() && theme == Theme2.dark_theme)) {
            System.setProperty("org.eclipse.swt.display.useSystemTheme", "true");
        }

        ThemeManager.CURRENT.applyTheme(theme);
        runLicenseSetup();

        // The optional --log-licenses argument writes the license description to the log after
        // setup.
        if (Arrays.stream(args).anyMatch(a -> a.equals("--log-licenses"))) {
            Logger.info(LicenseInfo.describe());
        }

        AppRunner.run();
    }

    /**
     * The message depends on whether any -javaagent argument exists; with none, the failure is
     * attributed to the attach-mechanism option. A Display is created only so the dialog can open,
     * and it is disposed afterwards.
     */
    private static void showJavaAgentError(List<String> aArgs) {
        List<String> javaAgents = aArgs.stream()
                .filter(s -> s.startsWith("-javaagent"))
                .collect(Collectors.toList());

        String message;
        if (javaAgents.isEmpty()) {
            Logger.error("Virtual machine was started using -XX:-DisableAttachMechanism");
            message = "Illegal Virtual Machine option";
        } else {
            Logger.error("Java Agent found: " + javaAgents);
            message = "Attached Java Agents found";
        }
        final Display display = new Display();
        try {
            MessageDialog.openError(null, InsertionMode.getName() + " - Failure", message);
        } finally {
            display.dispose();
        }
    }

    /**
     * Example: with no arguments the attach flag is unset, so this returns true outside debug
     * mode. With only -XX:+DisableAttachMechanism it returns false. Adding
     * -XX:-DisableAttachMechanism makes it true again. In debug mode it returns false in every
     * case.
     */
    private static boolean shouldExitForJvmOptions(List<String> aJvmArg) {
        boolean containsJavaAgent = aJvmArg.stream()
                .anyMatch(s -> s.startsWith("-javaagent"));
        boolean disableAttachMechanismSet = aJvmArg.stream()
                .anyMatch(s -> s.startsWith("-XX:+DisableAttachMechanism"))
                && aJvmArg.stream()
                .noneMatch(s -> s.startsWith("-XX:-DisableAttachMechanism"));

        return (containsJavaAgent || !disableAttachMechanismSet) && !InsertionMode.isDebugMode();
    }

    /**
     * Runs the setup wizard and license checks on a Display that is disposed before returning, so
     * AppRunner later creates its own. Cancelling the wizard or any exception ends the process
     * with -1.
     */
    private static void runLicenseSetup() {
        final Display display = new Display();
        ThemeManager.CURRENT.init(display);

        try {
            SetupWizard setupWizard = new SetupWizard();
            if (!setupWizard.runWizard()) {
                System.exit(-1);
            }

            ShellHelper.initShell(display.getActiveShell());

            InsertionMode.refreshLicenseState();

            // There are three cases. A new install without a key starts a trial. An expiring
            // license without a key asks whether to activate, given whether the current license is
            // legacy or none and whether the pending one is account-based. Otherwise the current
            // app info is saved to the settings.
            if (InsertionMode.isNewInstall() && !InsertionMode.hasLicenseKey()) {
                InsertionMode.startTrial();
            } else if (InsertionMode.isLicenseExpiring() && !InsertionMode.hasLicenseKey()) {
                License license = InsertionMode.getLicense();
                License pendingLicense = InsertionMode.getPendingLicense();
                var question = new LicenseRenewalPrompt(InsertionMode.getAppInfo(),
                        license.isLegacy() || license.isNone(),
                        pendingLicense instanceof AccountLicense);
                boolean activateLicense = question.ask();
                if (activateLicense) {
                    InsertionMode.activateLicense();
                }
            } else {
                AppSettings.getInstance().applyAppInfo(InsertionMode.getAppInfo());
                AppSettings.getInstance().save();
            }

            // The value passed to awaitValidation is larger (10000) when no license is active than
            // when one is (4000); the state is read again afterwards.
            if (!InsertionMode.hasActiveLicense()) {
                LicenseStore.getInstance().awaitValidation(10000);
            } else {
                LicenseStore.getInstance().awaitValidation(4000);
            }
            InsertionMode.refreshLicenseState();

            // If there is still no active license, the license wizard and then the license dialog
            // are shown. The state is then refreshed once more, and the app exits if it is still
            // inactive.
            if (!InsertionMode.hasActiveLicense()) {
                LicenseWizard licenseWizard = new LicenseWizard(display.getActiveShell());
                licenseWizard.open();
                LicenseDialog.showDialog(display.getActiveShell(), true);
            }

            InsertionMode.refreshLicenseState();

            if (!InsertionMode.hasActiveLicense()) {
                Logger.error("No active license, exiting.");
                System.exit(-1);
            }
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception while running setup wizard.");
            System.exit(-1);
        } finally {
            display.dispose();
        }
    }

    /**
     * If no log file path can be resolved, the default logger setup stays in place and only an
     * error is logged.
     */
    public static void configureLogging() {
        Path logFile = AppPaths.resolveFile("log.txt");
        if (logFile == null) {
            Logger.error("Unable to configure logging.");
            return;
        }

        // Rolls log.txt at 4 * 1024 * 1024 = 4,194,304 bytes and keeps up to 10 backups.
        // AppVersionLogger is fixed at INFO, while the default level comes from resolveLogLevel.
        Configurator loggingConfig = Configurator.defaultConfig()
                .writer(new RollingFileWriter(logFile.toString(), //file
                                10, //maxBackups
                                new CountLabeler(), //tag
                                new Policy[] { new SizePolicy(4 * 1024 * 1024) }
                        ),
                        "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}"
                ).level(AppVersionLogger.class, Level.INFO)
                .level(resolveLogLevel());

        // The 3t.logToConsole property adds console output, and resolveLogLevel also raises the
        // level to DEBUG for it.
        if (System.getProperties().containsKey("3t.logToConsole")) {
            loggingConfig.addWriter(new ConsoleWriter());
        }

        loggingConfig.activate();
    }

    /**
     * Console logging forces DEBUG. Otherwise a non-empty 3t.logLevel is upper-cased and used as
     * the level name, so "info" gives INFO. With neither, WARNING.
     */
    private static Level resolveLogLevel() {
        if (System.getProperties().containsKey("3t.logToConsole")) {
            return Level.DEBUG;
        } else if (System.getProperties().containsKey("3t.logLevel") && !Strings.isNullOrEmpty(System.getProperty("3t.logLevel"))) {
            return Level.valueOf(System.getProperty("3t.logLevel").toUpperCase());
        }
        return Level.WARNING;
    }

    private static void showUpdateLicenseDialog() {
        // Uses its own Display and Shell to host the message box, and disposes the Display once
        // the box is closed.
        Display d = new Display();
        Shell s = new Shell(d);
        MessageBox msg = new MessageBox(s, SWT.ICON_ERROR | SWT.OK);
        msg.setText("Update Studio 3T");
        msg.setMessage("It looks like you have a previously installed license key that is only recognized by " +
                "newer versions of Studio 3T. Perhaps you downgraded to an older version?\n\n" +
                "You will need to install one of the latest versions of Studio 3T for your license to work.");
        msg.open();
        d.dispose();
    }

    /**
     * Returns false after showing an error when AppPaths finds no home directory. The message
     * names either a missing user.home property or the .3T folder under it that could not be
     * accessed, then says read/write access is needed for settings.
     */
    private static boolean checkUserHomeDirectory() {
        Path homeDirPath = AppPaths.getHomeDirectory();
        if (null == homeDirPath) {
            String message;
            if (System.getProperty("user.home") == null) {
                message = InsertionMode.getName() + " cannot determine the user's home directory.\n\n";
            } else {
                Path invalidHomeDirPath = Paths.get(System.getProperty("user.home"), ".3T");
                if (invalidHomeDirPath != null) {
                    message = InsertionMode.getName() + " cannot access directory '" + invalidHomeDirPath.toAbsolutePath() + "'\n\n";
                } else {
                    message = InsertionMode.getName() + " cannot access your home directory.\n\n";
                }
            }
            message += InsertionMode.getName() + " needs read/write access to this directory to store its user settings.";

            final Display display = new Display();
            try {
                MessageDialog.openError(null, InsertionMode.getName() + " - Failure", message);
                return false;
            } finally {
                display.dispose();
            }
        }
        return true;
    }
}

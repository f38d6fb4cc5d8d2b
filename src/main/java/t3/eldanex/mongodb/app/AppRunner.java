/*
 * Starts the desktop GUI on the calling thread, which becomes the UI thread, and runs its SWT
 * event loop until the main shell is disposed. run builds everything in a fixed order: error
 * handlers, display and theme, plug-in bundles, main window, license and usage logging,
 * connections, then background schedulers. For most started services it registers a stop action
 * with InsertionMode.onExit. The static fields hold the display, main shell and window, and they
 * stay null until run sets them. runOffloaded lets UI-thread code wait for a job on another thread
 * while events keep flowing.
 */
package t3.eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.security.Security;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.errors.reporting.ErrorReporter;
import t3.common.lic.License;
import t3.common.lic.account.LicenseStore;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.dialogs.DialogSection;
import t3.eldanex.gui.dialogs.FeaturesDialog;
import t3.json.impl.JsonDocumentModelImpl;
import t3.json.model.JsonDocumentModel;
import t3.task.TaskManager;
import t3.task.TaskScheduler;
import mongo.utils.AppPaths;
import mongo.utils.InsertionMode;
import mongo.utils.NamedThread;
import mongo.utils.Platform;
import t3.utils.bundles.BundleCleaner;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import t3.utils.gui.GuiStartup;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.lifecycle.BundleManager;
import t3.utils.lifecycle.ResourceCleaner;
import t3.utils.settings.AppSettings;
import t3.utils.swt.AsyncUtils;
import t3.utils.swt.monitor.ResourceMonitor;
import t3.utils.analytics.UsageLogger;
import t3.utils.typescript.TypeScriptEngine;

public class AppRunner {
    static {
        // Runs when the class loads; Security.addProvider does nothing if the provider is already
        // installed, so the same registration in the launcher class adds no second copy.
        Security.addProvider(new BouncyCastleProvider());
    }

    private static AppController appController;
    private static Thread uiThread;
    private static Display display;
    private static Shell mainShell;
    static AppWindow mainWindow;

    public static void run() {
        // Recorded first so the uncaught-exception handler and runOffloaded can tell the UI thread
        // from the others.
        uiThread = Thread.currentThread();

        // Every uncaught exception is logged, but only those from the UI thread also go to the
        // error reporter.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t == uiThread) {
                ErrorReporter.INSTANCE.handleCaughtException(e);
            }

            Logger.error(e, "Uncaught exception on thread {}", t.getName());
        });

        InsertionMode.initializeEnvironment();

        if (Platform.isWindows()) {
            Display.setAppName("ExampleVendor.Studio3T");
        } else {
            Display.setAppName(InsertionMode.getName());
        }

        ResourceMonitor monitor = null;

        // In debug mode the display comes from a ResourceMonitor, which may later track the main
        // shell and writes a report after the loop ends.
        if (InsertionMode.isDebugMode()) {
            monitor = new ResourceMonitor();
            display = monitor.getDisplay();
        } else {
            display = new Display();
        }

        logDpi(display);

        // The force-crash property set to exactly "true" aborts startup here, after the display
        // exists but before any bundles or windows.
        if (StringUtils.isNotBlank(System.getProperty("3t.force-crash"))
                && System.getProperty("3t.force-crash").equals("true")) {
            throw new RuntimeException("Forced RuntimeException");
        }

        GuiStartup.initialize();

        ThemeManager.CURRENT.init(display);

        boolean firstLaunch = AppSettings.getInstance().isFirstLaunch();
        Path stateFile = null;

        // A state file is resolved only on first launch, with a separate name in debug mode; on
        // later launches null goes to BundleManager.setup.
        if (firstLaunch) {
            stateFile = AppPaths.resolveState(InsertionMode.isDebugMode() ? "state.debug" : "state");
        }

        BundleManager.setup(stateFile);

        // Saved bundles are started only on later launches, while start() below runs in either
        // case.
        if (!firstLaunch) {
            BundleManager.getInstance().startBundles();
        }

        BundleManager.getInstance().start();

        InsertionMode.onExit(BundleManager.getInstance()::stop);

        mainShell = new Shell(display, SWT.SHELL_TRIM);
        mainWindow = AppWindow.obtain(mainShell);
        // Needs mainWindow to exist: it tags usage logging with the version and license type, and
        // it may reset a legacy license before the license store starts.
        initVersionAndLicense();

        startTypeScriptEngine();
        InsertionMode.onExit(AppRunner::shutdownTypeScriptEngine);

        LicenseStore.getInstance().start();

        appController = new AppController(mainWindow);
        // Connections are initialized before they are loaded; the resulting manager is then
        // registered and shared with the JSON document model.
        appController.initializeConnections();
        appController.loadConnections();
        ConnectionManager connectionManager = appController.getConnectionManager();

        ConnectionRegistry.register(connectionManager);
        JsonDocumentModel model = new JsonDocumentModelImpl(connectionManager);
        // Each model refresh tells the main window that its shell's data changed.
        model.setOnRefresh(() -> mainWindow.onShellDataChanged(mainWindow.getShell()));
        mainWindow.openJsonTab(model);

        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

        mainWindow.show();

        if (InsertionMode.isDebugMode()) {
            if (monitor != null && System.getProperty("showSwtNativeResourceMonitor") != null) {
                final ResourceMonitor finalMonitor = monitor;
                // Tracking is queued for the event loop and happens only when the
                // showSwtNativeResourceMonitor property is set, limited to the given package
                // prefix.
                AsyncUtils.asyncExec(() -> finalMonitor.track(mainWindow.getShell(), Collections.singleton("t3.")));
            }
        }

        // Disposing the main shell ends the event loop below. An SWT error or runtime exception
        // during dispatch is therefore reported and then leads into the normal shutdown path. The
        // runtime handler marks the window busy first.
        display.setErrorHandler(error -> {
            ErrorReporter.getInstance().handleCaughtException(error);
            mainWindow.getShell().dispose();
        });
        display.setRuntimeExceptionHandler(error -> {
            ErrorReporter.getInstance().handleCaughtException(error);
            mainWindow.setBusy(true);
            mainWindow.getShell().dispose();
        });

        FeaturesDialog featuresDialog = showFeaturesDialog(mainWindow.getShell());

        // Without a features dialog the main window runs at once. Otherwise MainShellListener runs
        // it when the dialog's shell closes, and the current app info is stored in the settings
        // and saved.
        if (featuresDialog == null) {
            mainWindow.run();
        } else {
            featuresDialog.getShell().addShellListener(new MainShellListener());
            AppSettings.getInstance().setAppInfo(InsertionMode.getAppInfo());
            AppSettings.getInstance().save();
        }

        TaskManager.getInstance().loadTasks();
        // A Tasks tab restored by run() above was filled before the tasks were loaded.
        mainWindow.refreshTasks();
        TaskScheduler.instance.start();
        InsertionMode.onExit(TaskScheduler.instance::stop);

        ResourceCleaner.instance.start();
        InsertionMode.onExit(ResourceCleaner.instance::stop);

        System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

        startBundleCleaner();

        try {
            // The loop runs until the main shell is disposed, by the user or by the display
            // handlers above; any Throwable escaping dispatch is reported, and shutdown then
            // continues.
            while (!mainShell.isDisposed()) {
                pumpEventQueue();
            }
        } catch (Throwable error) {
            // Catches "Error" as well as "Exception"
            ErrorReporter.getInstance().handleCaughtException(error);
        }

        // Teardown order after the loop: the debug resource report,
        // InsertionMode.shutdownEnvironment, the controller, and last the display.
        if (InsertionMode.isDebugMode() && monitor != null) {
            monitor.stopMonitoring();
            monitor.writeReport();
        }

        InsertionMode.shutdownEnvironment();

        appController.dispose();
        display.dispose();
    }

    private static void startBundleCleaner() {
        // Runs the bundle cleanup on its own named thread, so the event loop is not held up.
        new NamedThread(BundleCleaner.cleanupTask(), "oldBundleCleaner").start();
    }

    /**
     * Returns the opened dialog, or null when the settings say the features should not be shown;
     * run uses null to decide whether to start the main window immediately.
     */
    private static FeaturesDialog showFeaturesDialog(final Shell shell) {
        if (AppSettings.getInstance().shouldShowFeatures()) {
            final FeaturesDialog dlg = new FeaturesDialog(shell, DialogSection.FEATURES, null);
            dlg.show();
            return dlg;
        }

        return null;
    }

    private static void pumpEventQueue() {
        // readAndDispatch returns false when no event is pending; sleep then blocks until the next
        // event or a wake.
        if (!display.readAndDispatch()) {
            display.sleep();
        }
    }

    /**
     * Returns only after the job has finished. Off the UI thread the job simply runs inline. On
     * the UI thread it starts an "offload" thread and keeps pumping events until the job releases
     * the semaphore, so the UI keeps handling events meanwhile.
     */
    public static void runOffloaded(Runnable aJob) {
        if (Thread.currentThread() != uiThread) {
            aJob.run();
        } else {
            Semaphore s = new Semaphore(0);

            new NamedThread(() -> {
                    try {
                        aJob.run();
                    } finally {
                        s.release();
                        AsyncUtils.asyncExec(display, () -> display.wake());
                    }
                },
                "offload"
            ).start();

            // tryAcquire does not block, so each pass handles one event or sleeps until the next
            // one, then checks again.
            while (!s.tryAcquire()) {
                pumpEventQueue();
            }
        }
    }

    private static void initVersionAndLicense() {
        License license = InsertionMode.getLicense();
        // The visitor turns the license into a usage label such as TRIAL.
        String licenseType = license.accept(new LicenseTypeVisitor());
        UsageLogger.INSTANCE.setAppVersion(InsertionMode.getVersionInfo().getVersionNumber());
        UsageLogger.INSTANCE.setLicenseType(licenseType);

        // A legacy license is reset only after its type has been recorded.
        if (license.isLegacy()) {
            InsertionMode.resetLicense();
        }

        // nullToEmpty makes a missing ID and an empty ID the same case. The ID is written once, as
        // the product's full app name, a "$" and the version number, and is kept on later runs.
        String deploymentId = Strings.nullToEmpty(AppSettings.getInstance().getDeploymentId());
        if (deploymentId.isEmpty()) {
            AppSettings.getInstance().setDeploymentId(license.getProduct().getFullAppName() + "$" + InsertionMode.getVersionInfo().getVersionNumber());
            AppSettings.getInstance().save();
        }

        UsageLogger.INSTANCE.run();
    }

    private static void startTypeScriptEngine() {
        long startTime = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        // Startup is not awaited, so run carries on while the engine starts; the callback only
        // logs success or failure and the milliseconds taken.
        engine.startAsync((success) -> {
            final long duration = System.currentTimeMillis() - startTime;

            if (success) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + duration + "ms");
            } else {
                Logger.info(engine.getLastError(), "Startup of TypeScriptEngine failed after " + duration + "ms");
            }
        });
    }

    private static void shutdownTypeScriptEngine() {
        long startTime = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        // Registered as an exit action; this method returns without waiting, and the outcome is
        // only logged.
        engine.stopAsync((success) -> {
            final long duration = System.currentTimeMillis() - startTime;

            if (success) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + duration + "ms");
            } else {
                Logger.info(engine.getLastError(), "Shutdown of TypeScriptEngine failed after " + duration + "ms");
            }
        });
    }

    private static void logDpi(final Display display) {
        // With no display, nothing is logged.
        if (display == null) {
            return;
        }
        final Point dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    /**
     * Both getters return null until run has created the shell and window.
     */
    public static Shell getMainShell() {
        return mainShell;
    }

    public static AppWindow getMainWindow() {
        return mainWindow;
    }
}

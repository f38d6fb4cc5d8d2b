package t3.utils.lifecycle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import mongo.utils.AppPaths;
import mongo.utils.InsertionMode;

/**
 * The folder of helper files that belongs to the running release, bundles/<version> in the home
 * folder. While a release runs, its bundle holds a lock file, so that BundleCleaner leaves it.
 */
public final class BundleManager {
    public static final String LOCK_FILE = "in-use.lock";
    /**
     * Null until setup is called.
     */
    private static BundleManager instance;

    private final Path stateFile;
    private final Path bundle;

    private BundleManager(Path stateFile, Path bundle) {
        this.stateFile = stateFile;
        this.bundle = bundle;
    }

    /**
     * The state file, given on the first launch, records which release set the bundles up.
     */
    public static void setup(Path stateFile) {
        Path bundles = AppPaths.resolveFile("bundles");
        // Without a bundles folder there is no bundle, and every bundle step is skipped.
        instance = new BundleManager(stateFile,
                bundles == null ? null : bundles.resolve(InsertionMode.getVersionInfo().getVersionNumber()));
    }

    public static BundleManager getInstance() {
        return instance;
    }

    /**
     * Makes the bundle folder of the running release.
     */
    public void startBundles() {
        if (bundle != null) {
            try {
                Files.createDirectories(bundle);
            } catch (IOException e) {
                Logger.error(e, "Unable to create the bundle folder {}", bundle);
            }
        }
    }

    public void start() {
        try {
            // Only with a state file is the folder made here. Otherwise the lock is written only
            // if the folder already exists.
            if (stateFile != null) {
                Files.writeString(stateFile, InsertionMode.getVersionInfo().getVersionNumber(), StandardCharsets.UTF_8);
                startBundles();
            }
            if (bundle != null && Files.isDirectory(bundle)) {
                // The lock file holds this process's id while the release runs.
                Files.writeString(bundle.resolve(LOCK_FILE), Long.toString(ProcessHandle.current().pid()));
            }
        } catch (IOException e) {
            Logger.error(e, "Unable to start the bundles.");
        }
    }

    public void stop() {
        try {
            if (bundle != null) {
                // Only the lock is removed; the bundle folder itself stays.
                Files.deleteIfExists(bundle.resolve(LOCK_FILE));
            }
        } catch (IOException e) {
            Logger.error(e, "Unable to release the bundle folder.");
        }
    }
}

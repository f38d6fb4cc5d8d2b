/*
 * Builds a background task that clears the "bundles" folder resolved from the app's paths. Each
 * entry in that folder without the lock file inside is deleted depth-first. Errors are logged as
 * warnings and never thrown to the caller.
 */
package t3.utils.bundles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import mongo.utils.AppPaths;
import t3.utils.lifecycle.BundleManager;

/**
 * Removes the bundle folders that older releases left in the home folder.
 */
public final class BundleCleaner {
    private BundleCleaner() {
    }

    /**
     * Deletes each bundle folder that no running release holds locked.
     */
    public static Runnable cleanupTask() {
        return () -> {
            Path bundles = AppPaths.resolveFile("bundles");
            // The task does nothing when the path can't be resolved or isn't a directory, for
            // example on a first run.
            if (bundles == null || !Files.isDirectory(bundles)) {
                return;
            }
            try (Stream<Path> folders = Files.list(bundles)) {
                // An entry counts as in use only while the lock file exists inside it. Plain files
                // pass the filter too and are deleted as single paths.
                folders.filter(f -> !Files.exists(f.resolve(BundleManager.LOCK_FILE))).forEach(BundleCleaner::delete);
            } catch (IOException e) {
                Logger.warn(e, "Unable to clean up old bundles.");
            }
        };
    }

    private static void delete(Path folder) {
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse order puts children before parents, for example bundles/x/a.jar before
            // bundles/x, so each folder is already empty when its turn comes.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            Logger.warn(e, "Unable to delete {}", folder);
        }
    }
}

package mongo.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

/**
 * The program's home folder (".3T" in the user's home, or the folder that the system property
 * 3t.home names) and the files in it.
 */
public final class AppPaths {
    private AppPaths() {
    }

    /**
     * The home folder, created when missing; null when it cannot be made or written.
     */
    public static Path getHomeDirectory() {
        String override = System.getProperty("3t.home");
        String userHome = System.getProperty("user.home");
        // With neither property set there is nowhere to put the folder.
        if (override == null && userHome == null) {
            return null;
        }
        // The 3t.home property wins over user.home.
        Path home = override != null ? Paths.get(override) : Paths.get(userHome, ".3T");
        try {
            // Runs on every call and leaves an existing folder as it is.
            Files.createDirectories(home);
        } catch (IOException | SecurityException e) {
            Logger.error(e, "Cannot create the home folder {}", home);
            return null;
        }
        // A folder that exists but is read-only also gives null.
        return Files.isWritable(home) ? home : null;
    }

    /**
     * The file of that name in the home folder, or null without a home folder.
     */
    public static Path resolveFile(String name) {
        // A missing home folder comes back as null, and callers must check for it.
        Path home = getHomeDirectory();
        return home == null ? null : home.resolve(name);
    }

    public static Path resolveState(String name) {
        return resolveFile(name);
    }
}

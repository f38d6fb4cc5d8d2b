package t3.utils.shell;

import java.io.File;

/**
 * Factory of shell sources. Bundled shells live in the "shells" folder next to the application,
 * or where the system property "shells.dir" points.
 */
public final class ShellSources {

    private ShellSources() {
    }

    static File bundledRoot() {
        // "shells.dir" wins; otherwise "shells" under the working directory (user.dir).
        return new File(System.getProperty("shells.dir", new File(System.getProperty("user.dir"), "shells").getPath()));
    }

    public static boolean isBundledAvailable() {
        File[] dirs = bundledRoot().listFiles(File::isDirectory);
        // listFiles gives null for a missing or unreadable folder; an empty folder also counts as
        // unavailable.
        return dirs != null && dirs.length > 0;
    }

    public static ShellSource bundledSource(ShellVersion version) {
        // A null version means AUTO.
        return new BundledSource(version == null ? ShellVersion.AUTO : version);
    }

    public static ShellSource pathSource() {
        return new PathSource();
    }

    public static ShellSource customSource(String path) {
        return new CustomSource(path);
    }
}

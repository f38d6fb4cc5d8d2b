package mongo.utils;

import t3.common.lic.version.VersionInfo;
import t3.utils.connman.version.Version;

/**
 * The release the program runs as.
 */
public final class Environment {
    /**
     * Loaded when the class is first used; refresh replaces it.
     */
    private static VersionInfo versionInfo = VersionInfo.load();

    private Environment() {
    }

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public static Version getCurrentVersion() {
        return versionInfo.getVersion();
    }

    /**
     * Reads the release information again.
     */
    public static void refresh() {
        versionInfo = VersionInfo.load();
    }
}

/*
 * Detects the operating system from the os.name property, read once when the class loads.
 */
package mongo.utils;

import java.util.Locale;

/**
 * Tells which operating system the program runs on.
 */
public final class Platform {
    /**
     * Lower-cased with the root locale; a missing property gives empty text, so every check
     * returns false.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.contains("linux");
    }
}

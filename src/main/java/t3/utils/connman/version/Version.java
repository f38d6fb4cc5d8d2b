/*
 * Holds a program release as major, minor and patch, ordered by a comparator on those three fields
 * in turn, with equals and hashCode on the same fields. of with two numbers sets the patch to 0,
 * and parse reads dotted text. displayName drops the patch while toString keeps it.
 */
package t3.utils.connman.version;

import java.util.Comparator;

/**
 * A release number of the program, such as 2024.3.1, compared part by part.
 */
public final class Version implements Comparable<Version> {
    /**
     * Compares numerically, major first, then minor, then patch: 2024.3.1 comes before 2024.10.0
     * because 3 is less than 10.
     */
    private static final Comparator<Version> ORDER = Comparator.<Version>comparingInt(v -> v.major)
            .thenComparingInt(v -> v.minor).thenComparingInt(v -> v.patch);

    private final int major;
    private final int minor;
    private final int patch;

    private Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static Version of(int major, int minor) {
        return of(major, minor, 0);
    }

    public static Version of(int major, int minor, int patch) {
        return new Version(major, minor, patch);
    }

    /**
     * Reads "major.minor[.patch]".
     */
    public static Version parse(String text) {
        // Fewer than two parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException. Parts after the third are ignored, and "2024.3" gives patch 0.
        String[] parts = text.trim().split("\\.");
        return of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public boolean isAtLeast(Version other) {
        return compareTo(other) >= 0;
    }

    /**
     * The release as users name it, without the patch number: "2024.3".
     */
    public String displayName() {
        return major + "." + minor;
    }

    @Override
    public int compareTo(Version other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the fields in order with multiplier 31; equal versions have equal fields and so
        // equal hashes.
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}

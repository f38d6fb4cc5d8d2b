/*
 * Holds a version as an int array and compares it part by part, counting missing parts as 0, so
 * 4.4 equals 4.4.0. of copies its arguments, parse always builds three parts, and Companion.of
 * forwards to of.
 */
package t3.utils.connman.version;

import java.util.Arrays;

/**
 * A MongoDB server version such as 4.4.1, compared part by part.
 */
public final class ServerVersion implements Comparable<ServerVersion> {

    /** Static access in the style of a companion object: ServerVersion.Companion.of(3, 4). */
    public static final Factory Companion = new Factory();

    /**
     * Can have any length; part pads reads past the end with 0.
     */
    private final int[] parts;

    private ServerVersion(int... parts) {
        this.parts = parts;
    }

    public static ServerVersion of(int... parts) {
        // Cloned, so later changes to the caller's array do not alter this version.
        return new ServerVersion(parts.clone());
    }

    /** Reads "4.4.1", "7.0.2-rc1" and the like; missing or unreadable parts count as 0. */
    public static ServerVersion parse(String text) {
        // Splits on dots, hyphens, plus signs and spaces; null reads as empty text.
        String[] split = (text == null ? "" : text.trim()).split("[.\\-+ ]");
        int[] p = new int[3];
        // Parsing stops at the first part that is not a number, leaving that part and later ones
        // at 0. "7.0.2-rc1" splits into 7, 0, 2 and rc1 and gives 7.0.2; "v4.4" gives 0.0.0.
        for (int i = 0; i < p.length && i < split.length; i++) {
            try {
                p[i] = Integer.parseInt(split[i]);
            } catch (NumberFormatException e) {
                break;
            }
        }
        return new ServerVersion(p);
    }

    public int getMajor() {
        return part(0);
    }

    public int getMinor() {
        return part(1);
    }

    private int part(int i) {
        return i < parts.length ? parts[i] : 0;
    }

    public boolean isAtLeast(ServerVersion other) {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(ServerVersion o) {
        // Loops to the longer length: comparing 4.4 with 4.4.1 sets 0 against 1 at the third part,
        // so 4.4 sorts first.
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int c = Integer.compare(part(i), o.part(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerVersion && compareTo((ServerVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the first three parts, padded with 0, so 4.4 and 4.4.0 hash alike, as equals
        // requires.
        return Arrays.hashCode(new int[] {part(0), part(1), part(2)});
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int p : parts) {
            // Prints the parts as stored, so of(4, 4) prints 4.4, while parse of "4.4" prints
            // 4.4.0.
            sb.append(sb.length() > 0 ? "." : "").append(p);
        }
        return sb.toString();
    }

    /** Holder of the static factory reached through {@link #Companion}. */
    public static final class Factory {
        public ServerVersion of(int... parts) {
            return ServerVersion.of(parts);
        }
    }
}

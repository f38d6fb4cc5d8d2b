/*
 * Holds the running release's number and release time. load reads both from a properties file
 * packaged next to this class, and the getters expose them in several forms.
 */
package t3.common.lic.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.Properties;

import t3.utils.connman.version.Version;

/**
 * The running release: its number and the time it was released, read from version.properties.
 */
public final class VersionInfo {
    private final Version version;
    private final Instant startTime;

    public VersionInfo(Version version, Instant startTime) {
        this.version = version;
        this.startTime = startTime;
    }

    /**
     * Reads the version.properties resource beside this class.
     */
    public static VersionInfo load() {
        // The resource name is relative to this class's package. A missing resource yields null,
        // and Properties.load then throws NullPointerException rather than IOException.
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            // The released value must be an ISO-8601 instant ending in Z; a bad value makes
            // Instant.parse throw DateTimeParseException, which is not wrapped.
            return new VersionInfo(Version.parse(properties.getProperty("version")),
                    Instant.parse(properties.getProperty("released")));
        } catch (IOException e) {
            // Only read failures are wrapped here, so callers see them as unchecked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    public Version getVersion() {
        return version;
    }

    public int getMajorVersion() {
        return version.getMajor();
    }

    public int getMinorVersion() {
        return version.getMinor();
    }

    public int getPatch() {
        return version.getPatch();
    }

    /**
     * The release time of this version.
     */
    public Instant getStartTime() {
        return startTime;
    }

    /**
     * Same text as getVersionString; both are the Version's toString.
     */
    public String getVersionNumber() {
        return version.toString();
    }

    public String getVersionString() {
        return version.toString();
    }
}

package t3.common.lic;

import java.io.IOException;
import java.time.Instant;

import t3.utils.connman.version.Version;
import mongo.utils.Environment;
import t3.common.lic.version.VersionInfo;
import t3.utils.timer.NetworkTime;

/**
 * The context in which a license is assessed: the application version together with a start and an end time.
 */
public class LicenseContext {
    private final Version version;
    private final Instant startTime;
    private final Instant endTime;

    public LicenseContext(int majorVersion, int minorVersion, int patchVersion, Instant startTime, Instant endTime) {
        this(Version.of(majorVersion, minorVersion, patchVersion), startTime, endTime);
    }

    public LicenseContext(Version version, Instant startTime, Instant endTime) {
        this.version = version;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Creates a context for the running version, ending at the network time or, failing that, at the local clock's time.
     */
    public static LicenseContext forCurrentEnvironment() {
        VersionInfo versionInfo = Environment.getVersionInfo();

        Instant licenseContextStartTime = null;
        try {
            // The 1000 argument is passed through; an IOException or a null result both fall back
            // to the local clock.
            licenseContextStartTime = NetworkTime.fetch(1000);
        } catch (IOException ignored) {
        }
        if (null == licenseContextStartTime) {
            licenseContextStartTime = Instant.now();
        }

        return new LicenseContext(
                versionInfo.getMajorVersion(),
                versionInfo.getMinorVersion(),
                versionInfo.getPatch(),
                versionInfo.getStartTime(),
                licenseContextStartTime);
    }

    public Version getVersion() {
        return version;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }
}

package t3.common.lic.legacy;

import java.time.LocalDate;

import mongo.utils.Edition;
import mongo.utils.Environment;
import t3.common.lic.noncommercial.NonCommercialLicense;
import t3.utils.connman.version.Version;

/**
 * An old non-commercial licence that covers releases up to its issue version. A newer release
 * may still be tried until the licence's expiry date, its last chance.
 */
public class LegacyLicense extends NonCommercialLicense {
    private final Version issueVersion;

    public LegacyLicense(Edition edition, String licensee, LocalDate expiryDate, Version issueVersion) {
        super(edition, licensee, expiryDate);
        this.issueVersion = issueVersion;
    }

    @Override
    public boolean isLegacy() {
        return true;
    }

    public Version getIssueVersion() {
        return issueVersion;
    }

    /**
     * True when the running release is newer than the ones the licence covers.
     */
    public boolean needsLastChanceNotice() {
        // Without an issue version the notice is never needed. Only a strictly newer release
        // counts.
        return issueVersion != null && Environment.getCurrentVersion().compareTo(issueVersion) > 0;
    }

    /**
     * The days left after today: 0 on the last day.
     */
    public int getCount() {
        return getRemainingDays();
    }

    public int getRemainingDays() {
        // Uses the system clock and zone. Example: expiry on epoch day 100 and today 100 give 0.
        return (int) (getExpiryDate().toEpochDay() - LocalDate.now().toEpochDay());
    }
}

package t3.common.lic.commercial;

import java.time.LocalDate;

import mongo.utils.Edition;
import t3.common.lic.LicenseStatus;
import t3.common.lic.policy.ExpiringTrialLicense;
import t3.common.lic.policy.LicenseGroup;
import t3.common.lic.trial.TrialLicense;
import t3.utils.connman.version.Version;

/**
 * The local trial of a paid edition, as the edition's trial record holds it: a first trial, or
 * one given again for a newer release (updated) or as a one-off extension. A record with tamper
 * evidence gives a disabled trial.
 */
public class CommercialLicense extends TrialLicense implements ExpiringTrialLicense {
    private final Version issueVersion;
    private final boolean updated;
    private final boolean disabled;

    /**
     * today is the day the trial is judged on. refresh moves it to the current date.
     */
    public CommercialLicense(Edition edition, LocalDate start, int days, LocalDate today, Version issueVersion,
                             boolean updated, boolean disabled) {
        super(edition, start, days, today);
        this.issueVersion = issueVersion;
        this.updated = updated;
        this.disabled = disabled;
    }

    @Override
    public boolean isCommercial() {
        return true;
    }

    @Override
    public LicenseStatus getStatus() {
        // Disabled wins over any remaining days.
        return disabled ? LicenseStatus.of("This trial has been disabled.") : super.getStatus();
    }

    /**
     * The days left after today: 0 on the last day, negative once the trial has ended.
     */
    public int getCount() {
        // Example: expiry on epoch day 100 and today 98 give 2. Today 101 gives -1.
        return (int) (getExpiryDate().toEpochDay() - today.toEpochDay());
    }

    public int getRemainingDays() {
        return getCount();
    }

    /**
     * The length of the trial in days.
     */
    public int getBoostDays() {
        return days;
    }

    public boolean isUpdated() {
        return updated;
    }

    public Version getIssueVersion() {
        return issueVersion;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * True when the trial was judged on an earlier day than today.
     */
    public boolean needsRefresh() {
        // LocalDate.now uses the system clock and zone, not the context's end time.
        return !today.equals(LocalDate.now());
    }

    public void refresh() {
        today = LocalDate.now();
    }

    /**
     * True when the trial was given for an earlier release than the given one, so that release
     * may give it again.
     */
    public boolean isValidFor(Version version) {
        // Only major and minor count. Issued for 2.3.1, it gives true for 2.4.0 and false for
        // 2.3.5.
        return Version.of(issueVersion.getMajor(), issueVersion.getMinor())
                .compareTo(Version.of(version.getMajor(), version.getMinor())) < 0;
    }

    @Override
    public boolean isNonCommercial() {
        return false;
    }

    @Override
    public boolean isProjectLicense() {
        return false;
    }

    @Override
    public LicenseGroup group() {
        // Updated trials fall into GROUP_B. First and renewed ones fall into GROUP_A.
        return updated ? LicenseGroup.GROUP_B : LicenseGroup.GROUP_A;
    }
}

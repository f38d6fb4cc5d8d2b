/*
 * Turns the current license, the active license, an expiring trial license and a usage token into
 * display notices and reconciles them with a NoticeSink. buildNotifications takes one path based
 * on the active license: none or inactive gives trial notices, and active gives edition or status
 * notices, with a commercial current license driving most of them. Usage-token notices are added
 * in every case. addNotifications then removes each managed notice type that has no current notice
 * before adding the new ones, so stale notices leave the sink.
 */
package t3.common.lic;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.Version;
import mongo.utils.Edition;
import mongo.utils.Environment;
import t3.common.lic.trial.TrialLicense;
import t3.common.lic.trial.UsageToken;
import t3.common.lic.policy.ExpiringTrialLicense;
import t3.common.lic.legacy.LegacyLicense;
import t3.common.lic.commercial.CommercialLicense;
import t3.eldanex.gui.license.LicenseNotices;
import t3.eldanex.gui.license.Notice;
import t3.eldanex.gui.license.NoticeBuilder;
import t3.eldanex.gui.license.NoticeSeverity;
import t3.eldanex.gui.license.NoticeSink;
import t3.eldanex.gui.license.NoticeType;
import t3.eldanex.gui.license.TrialState;
import t3.utils.timer.NetworkDate;

public class LicenseNotifications {

    private final License currentLicense;
    private final License activeLicense;
    private final ExpiringTrialLicense trialLicense;
    private final UsageToken usageToken;

    public LicenseNotifications(
            License currentLicense, License activeLicense, ExpiringTrialLicense trialLicense, UsageToken usageToken) {
        // Only the two licenses are checked; usageToken is read on every addNotifications call, so
        // it must be non-null by then.
        Preconditions.checkNotNull(currentLicense);
        Preconditions.checkNotNull(activeLicense);

        this.currentLicense = currentLicense;
        this.trialLicense = trialLicense;
        this.usageToken = usageToken;
        this.activeLicense = activeLicense;
    }

    /**
     * Adds the current set of notifications to the sink for display.
     */
    public void addNotifications(NoticeSink sink) {
        // Only these types are ever removed when absent; a notice type missing from this list
        // stays in the sink after its notice is no longer built.
        List<NoticeType> noticeTypes = List.of(
                NoticeType.REGISTERED_LICENSE_EXPIRING_SOON,
                NoticeType.TRIAL_ENDING_TODAY,
                NoticeType.LAST_LEGACY_NON_COMMERCIAL_ENDING_TODAY,
                NoticeType.LICENSE_BOOSTED_BY_TRIAL,
                NoticeType.BOOSTED_TRIAL_ENDING_TODAY,
                NoticeType.TRIAL_ENDING_SOON,
                NoticeType.LAST_LEGACY_NON_COMMERCIAL_ENDING_SOON,
                NoticeType.UPDATE_PERIOD_ENDED,
                NoticeType.USAGE_TOKEN_NEEDS_REFRESH_SOON
        );

        List<Notice> notices = buildNotifications();

        // remove the types which have no current notice
        for (NoticeType type : noticeTypes) {
            // A type is removed only when no built notice carries it; types that are rebuilt are
            // left to sink.add below.
            if (notices.stream().noneMatch(n -> n.getType() == type)) {
                sink.remove(type);
            }
        }

        // add the current notices
        for (Notice notice : notices) {
            sink.add(notice);
        }
    }

    private List<Notice> buildNotifications() {
        List<Notice> notices = new ArrayList<>();

        boolean isTrialActive = activeLicense instanceof TrialLicense;

        // A missing or inactive active license leads to trial notices, but only for a commercial
        // current license; an active license with a non-commercial current license gets status
        // notices instead.
        if (activeLicense.isNone()) {
            if (currentLicense.isCommercial()) {
                notices.addAll(buildTrialNotifications((CommercialLicense) currentLicense, trialLicense, isTrialActive));
            }
        } else if (activeLicense.getStatus().isActive()) {
            if (currentLicense.isCommercial()) {
                notices.addAll(buildEditionNotifications((CommercialLicense) currentLicense, activeLicense));
            } else {
                notices.addAll(buildStatusNotifications(activeLicense));
            }
        } else if (currentLicense.isCommercial()) {
            notices.addAll(buildTrialNotifications((CommercialLicense) currentLicense, trialLicense, isTrialActive));
        }

        notices.addAll(buildUsageTokenNotifications());

        return notices;
    }

    private List<Notice> buildUsageTokenNotifications() {
        if (usageToken.isRefreshNeeded()) {
            String message = "Studio 3T has been unable to verify the status of your license. This is most likely due to network issues. To continue using Studio 3T, please address this";
            // Integer division truncates: 5400 seconds give 1 hour, while 3599 seconds or any
            // negative remainder give 0 or less, and the text then ends with "now".
            long numberOfHours = usageToken.getRemainingTime().getSeconds() / 3600;
            if (numberOfHours > 0) {
              message += " within the next " + numberOfHours + " hours.";
            } else {
                message += " now.";
            }
            message += " <a href=\"studio3t-action://openLicenseManager\">Manage My License</a>";
            Notice notice = new NoticeBuilder(NoticeType.USAGE_TOKEN_NEEDS_REFRESH_SOON, message)
                    .withSeverity(NoticeSeverity.ERROR)
                    .build();
            return List.of(notice);
        }
        return Collections.emptyList();
    }

    private List<Notice> buildStatusNotifications(License license) {
        if (license instanceof ExpiringLicense) {
            return buildExpiryNotifications((ExpiringLicense) license);
        }
        if (license instanceof LegacyLicense) {
            LegacyLicense legacyLicense = (LegacyLicense) license;
            if (legacyLicense.needsLastChanceNotice()) {
                return buildLegacyNotifications((LegacyLicense) license);
            }
        }
        return Collections.emptyList();
    }

    private List<Notice> buildExpiryNotifications(ExpiringLicense drivingLicense) {
        // An inactive license already shows its own status, so it gets no expiry notice.
        if (!drivingLicense.getStatus().isActive()) { // already flagged; uninteresting
            return Collections.emptyList();
        }

        if (drivingLicense.isPerpetual()) {
            return Collections.emptyList();
        }

        // Falls back to the local date when no network date is returned.
        LocalDate today = NetworkDate.fetch(1000);
        if (null == today) {
            today = LocalDate.now();
        }
        // Example: expiry on the 20th with today the 10th gives 10, inside the 28-day period of a
        // normal license but outside the 7-day period of a short-term one.
        int remainingDays = (int) (drivingLicense.getExpiryDate().toEpochDay() - today.toEpochDay());

        // short-term licenses have a shorter notice period
        int noticePeriod = drivingLicense.isShortTerm() ? 7 : 28;
        boolean isTrial = drivingLicense instanceof TrialLicense;

        // Covers licenses that ended 1 to 29 days ago; short-term ones get a project-ended notice,
        // others an update-period-ended notice.
        if (remainingDays < 0 && remainingDays > -30) {
            if (drivingLicense.isShortTerm()) {
                return List.of(LicenseNotices.projectLicenseEndedNotice(isTrial));
            } else {
                return List.of(LicenseNotices.updatePeriodEndedNotice(drivingLicense));
            }
        } else if (remainingDays <= noticePeriod) {
            return List.of(LicenseNotices.expiringSoonNotice(drivingLicense, remainingDays));
        }

        return Collections.emptyList();
    }

    private List<Notice> buildEditionNotifications(CommercialLicense currentLicense, License activeLicense) {
        // An active license with Enterprise needs no edition notice; for any other, exactly one
        // label notice is added and an expiry notice may follow.
        if (activeLicense.getEditions().contains(Edition.ENTERPRISE)) {
            return Collections.emptyList();
        }

        List<Notice> notices = new ArrayList<>();

        TrialState trialState = buildLicenseLabel(currentLicense);
        boolean isTrial = activeLicense instanceof TrialLicense;

        // A commercial count of zero or less adds the boosted-trial-ending notice alongside the
        // edition notice.
        if (currentLicense.getCount() <= 0) {
            notices.add(LicenseNotices.boostedTrialEndingTodayNotice(currentLicense.getBoostDays(), isTrial));
        }

        // Any trial takes this branch whatever its editions, so the Pro notice is reached only by
        // a non-trial license that includes Pro.
        if (activeLicense.isTrial()) {
            notices.add(LicenseNotices.coreTrialNotice(trialState, isTrial));
        } else if (activeLicense.getEditions().contains(Edition.PRO)) {
            notices.add(LicenseNotices.proTrialNotice(trialState, isTrial));
        } else {
            notices.add(LicenseNotices.coreLicenseNotice(trialState, isTrial));
        }

        if (activeLicense instanceof ExpiringLicense) {
            notices.addAll(buildExpiryNotifications((ExpiringLicense) activeLicense));
        }

        return notices;
    }

    private List<Notice> buildLegacyNotifications(LegacyLicense license) {
        int remainingUpdates = license.getCount();

        Version issueVersion = license.getIssueVersion();
        // A missing issue version is logged and replaced by the running version so the notice
        // still has one to show.
        if (issueVersion == null) {
            Logger.error("Null issueVersion in last-chance legacy non-comm");
            issueVersion = Environment.getCurrentVersion();
        }

        // Zero or fewer remaining updates selects the last-chance notice; otherwise the count is
        // shown as days left.
        if (remainingUpdates <= 0) { // last-chance mode
            return List.of(LicenseNotices.legacyNonCommercialEndingNotice(issueVersion));
        }

        return List.of(LicenseNotices.trialDaysLeftNotice(issueVersion, remainingUpdates));
    }

    private List<Notice> buildTrialNotifications(CommercialLicense currentLicense, ExpiringTrialLicense licenseForBoostInfo, boolean isTrial) {
        // A disabled commercial license produces no trial notice at all.
        if (currentLicense.isDisabled()) {
            return Collections.emptyList();
        }

        if (currentLicense.getCount() <= 0) {
            return List.of(LicenseNotices.trialExpiringNotice(licenseForBoostInfo, isTrial));
        }

        TrialState licenseLabel = buildLicenseLabel(currentLicense);
        return List.of(LicenseNotices.trialEndingSoonNotice(licenseLabel, licenseForBoostInfo, isTrial));
    }

    private TrialState buildLicenseLabel(CommercialLicense currentLicense) {
        TrialState licenseLabel;
        // Updated licenses carry their issue version into the label; others only carry boost days
        // and count.
        if (currentLicense.isUpdated()) {
            licenseLabel =
                    TrialState.ofUpdated(
                            currentLicense.getBoostDays(),
                            currentLicense.getCount(),
                            currentLicense.getIssueVersion());
        } else {
            licenseLabel = TrialState.ofTrial(currentLicense.getBoostDays(), currentLicense.getCount());
        }
        return licenseLabel;
    }
}

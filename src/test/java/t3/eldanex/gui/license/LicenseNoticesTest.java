/*
 * Checks license notices. The first test covers the wording and severity of expiring-soon notices
 * for a perpetual, an annual and a non-commercial license. The second builds LicenseNotifications
 * for a trial that ends today and records what it posts and dismisses through an anonymous
 * NoticeSink. That sink writes into local collections and reports nothing as already dismissed, so
 * every notice the code chooses to post reaches the list.
 */
package t3.eldanex.gui.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import mongo.utils.Edition;
import t3.common.lic.License;
import t3.common.lic.LicenseNotifications;
import t3.common.lic.commercial.CommercialLicense;
import t3.common.lic.noncommercial.NonCommercialLicense;
import t3.common.lic.stored.StoredLicense;
import t3.common.lic.trial.UsageToken;
import t3.utils.connman.version.Version;

class LicenseNoticesTest {
    /**
     * Computed once from the current date at class load, so the expiry dates are always five days
     * after the run.
     */
    private static final LocalDate IN_FIVE_DAYS = LocalDate.now().plusDays(5);

    @Test
    void expiringNoticeNamesWhatEnds() {
        // The fourth argument is the only difference from the annual license below; true is
        // expected to produce the update-period wording.
        StoredLicense perpetual = new StoredLicense(Edition.PRO, "a@b.example", IN_FIVE_DAYS, true, false, false);
        StoredLicense annual = new StoredLicense(Edition.PRO, "a@b.example", IN_FIVE_DAYS, false, false, false);
        NonCommercialLicense free = new NonCommercialLicense(Edition.CORE, "a@b.example", IN_FIVE_DAYS);

        assertTrue(LicenseNotices.expiringSoonNotice(perpetual, 5).getText().startsWith("Your update period will end in 5 days."));
        assertTrue(LicenseNotices.expiringSoonNotice(annual, 5).getText().startsWith("Your license will expire in 5 days."));
        // Zero days left switches the text to "less than 24 hours", and the next line expects that
        // case to be an error.
        assertTrue(LicenseNotices.expiringSoonNotice(free, 0).getText().startsWith("Your non-commercial license will expire in less than 24 hours."));
        assertEquals(NoticeSeverity.ERROR, LicenseNotices.expiringSoonNotice(free, 0).getSeverity());
    }

    @Test
    void endingTrialPostsItsNoticeAndWithdrawsTheOthers() {
        LocalDate today = LocalDate.now();
        // Built from a start thirty days back, the number 30 and today's date; the test expects
        // this to count as a trial that ends today.
        CommercialLicense trial = new CommercialLicense(Edition.ENTERPRISE, today.minusDays(30), 30, today,
                Version.of(2024, 3), false, false);
        List<Notice> posted = new ArrayList<>();
        Set<NoticeType> removed = new HashSet<>();
        NoticeSink sink = new NoticeSink() {
            @Override
            public void post(Notice notice) {
                posted.add(notice);
            }

            @Override
            public void dismiss(NoticeType type) {
                removed.add(type);
            }

            @Override
            public boolean isDismissed(NoticeType type) {
                // Nothing counts as dismissed, so no notice is held back by an earlier dismissal.
                return false;
            }
        };

        new LicenseNotifications(trial, License.NONE, trial, UsageToken.NONE).addNotifications(sink);

        // Exactly one notice is posted, which means no other notice accompanies the ending-today
        // one.
        assertEquals(1, posted.size());
        assertEquals(NoticeType.TRIAL_ENDING_TODAY, posted.get(0).getType());
        // The ending-soon notice is withdrawn, so the two trial notices never show together.
        assertTrue(removed.contains(NoticeType.TRIAL_ENDING_SOON));
    }
}

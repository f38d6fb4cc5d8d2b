/*
 * Posts a fixed set of sample license notices to a NoticeSink, built by many of the LicenseNotices
 * factories with hard-coded inputs. addAllNotices is the only public entry point. It clears and
 * saves the settings history first, wraps the given sink in a DelegatingNoticeSink, and then calls
 * each private helper in turn; each helper builds one notice, or a series of them, and posts it.
 * Helpers that need a trial license all receive one NullTrialPolicy, which reports non-commercial
 * use, so those samples include the non-commercial link. Every sample passes useTrialLinks as
 * false.
 */
package t3.eldanex.gui.license;

import t3.utils.connman.version.Version;
import t3.utils.settings.AppSettings;
import t3.common.lic.policy.ExpiringTrialLicense;

public class NoticeSampler {

    /**
     * Version 1.2.3 is shown in the updated-trial samples; some helpers build the same numbers
     * with Version.of directly.
     */
    private static final Version sampleVersion = Version.of( 1, 2, 3 );

    /**
     * A 12-day trial with 10 days remaining, so the text says "10 days left".
     */
    private static void addCoreTrialNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.coreTrialNotice( TrialState.ofTrial( 12, 10 ), false )
        );
    }


    /**
     * The full 12 of 12 days after an update: the text has no "left", and the opener names the
     * sample version.
     */
    private static void addUpdatedCoreTrialNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.coreTrialNotice( TrialState.ofUpdated( 12, 12, sampleVersion ), false )
        );
    }



    /**
     * 7 of 7 days, which gives "7 days of free access" and the Enterprise-only offer.
     */
    private static void addProTrialNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.proTrialNotice( TrialState.ofTrial( 7, 7 ), false )
        );
    }


    /**
     * 4 of 7 days after an update, which gives "4 days left".
     */
    private static void addUpdatedProTrialNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.proTrialNotice( TrialState.ofUpdated( 7, 4, sampleVersion ), false )
        );
    }


    private static void addCoreLicenseNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.coreLicenseNotice( TrialState.ofTrial( 7, 5 ), false )
        );
    }


    private static void addUpdatedCoreLicenseNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.coreLicenseNotice( TrialState.ofUpdated( 7, 7, sampleVersion ), false )
        );
    }


    /**
     * A 7-day boosted trial ending today, shown at ERROR severity.
     */
    private static void addBoostedTrialEndingNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.boostedTrialEndingTodayNotice( 7, false )
        );
    }

    private static void addTrialExpiringNotice( final NoticeSink notices, ExpiringTrialLicense trial ) {
        notices.post(
            LicenseNotices.trialExpiringNotice( trial, false )
        );
    }

    /**
     * Not updated, with 5 days remaining: "The trial is available for 5 days.", followed by the
     * non-commercial link because NullTrialPolicy reports non-commercial.
     */
    private static void addTrialEndingSoonNotice( final NoticeSink notices, ExpiringTrialLicense trial ) {
        notices.post(
            LicenseNotices.trialEndingSoonNotice( TrialState.ofTrial( 7, 5 ), trial, false )
        );
    }

    private static void addLegacyNonCommercialNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.legacyNonCommercialEndingNotice( Version.of( 1, 2, 3 ) )
        );
    }

    private static void addTrialDaysLeftNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.trialDaysLeftNotice( Version.of( 1, 2, 3 ), 5 )
        );
    }

    /**
     * Updated variant, which reads "has 5 days remaining." through formatDays.
     */
    private static void addUpdatedTrialEndingSoonNotice( final NoticeSink notices, ExpiringTrialLicense license ) {
        notices.post(
            LicenseNotices.trialEndingSoonNotice( TrialState.ofUpdated( 7, 5, Version.of( 1, 2, 3 ) ), license, false )
        );
    }

    /**
     * A null license is not a TrialLicense, so the text links to the default license page.
     */
    private static void addUpdatePeriodEndedNotice( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.updatePeriodEndedNotice( null )
        );
    }

    /**
     * Twelve buildExpiringNotice samples in three groups of four: update period ending
     * (licenseExpiry false, persistent), regular license expiry, and non-commercial license
     * expiry. Each group runs 16, 5, 1 and 0 days, which read "in 2 weeks", "in 5 days",
     * "tomorrow" and "in less than 24 hours", the last at ERROR severity. The null license leads
     * to the default page in the first two groups.
     */
    private static void addRegisteredLicenseExpiringNotices( final NoticeSink notices ) {
        notices.post(
            LicenseNotices.buildExpiringNotice( null, false, false, false, false, 16 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, false, false, false, false, 5 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, false, false, false, false, 1 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, false, false, false, false, 0 )
        );


        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, false, false, false, 16 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, false, false, false, 5 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, false, false, false, 1 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, false, false, false, 0 )
        );


        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, true, false, false, 16 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, true, false, false, 5 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, true, false, false, 1 )
        );

        notices.post(
            LicenseNotices.buildExpiringNotice( null, true, true, false, false, 0 )
        );
    }

    /**
     * Clears and saves the settings history before anything is posted, then posts all samples in a
     * fixed order through one DelegatingNoticeSink. The same NullTrialPolicy instance serves the
     * three trial-based samples.
     */
    @Deprecated
    public static void addAllNotices( final NoticeSink notices ) {
        AppSettings.instance().getHistory().clear();
        AppSettings.instance().save();

        DelegatingNoticeSink sink = new DelegatingNoticeSink( notices );
        NullTrialPolicy ps = new NullTrialPolicy();

        addCoreTrialNotice( sink );
        addUpdatedCoreTrialNotice( sink );
        addProTrialNotice( sink );
        addUpdatedProTrialNotice( sink );
        addCoreLicenseNotice( sink );
        addUpdatedCoreLicenseNotice( sink );
        addBoostedTrialEndingNotice( sink );
        addTrialExpiringNotice( sink, ps );
        addTrialEndingSoonNotice( sink, ps );
        addLegacyNonCommercialNotice( sink );
        addTrialDaysLeftNotice( sink );
        addUpdatedTrialEndingSoonNotice( sink, ps );
        addUpdatePeriodEndedNotice( sink );
        addRegisteredLicenseExpiringNotices( sink );
    }
}

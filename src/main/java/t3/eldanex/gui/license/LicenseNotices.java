/*
 * Builds the user-facing license, trial, update and memory notices through static factories that
 * assemble message text with embedded link markup in a StringBuilder and pass it to NoticeBuilder
 * with a NoticeType and an optional severity or persistent flag. The trial-style notices share
 * describeFreeAccess and formatDays to phrase the remaining days from a TrialState. The
 * useTrialLinks flag swaps the usual upgrade or FAQ link for Links.UPGRADE_TRIAL. Expiry notices
 * go through buildExpiringNotice, whose flags choose the opening phrase, the link and the closing
 * sentence, with licensePageFor picking an edition page. The class keeps no state.
 */
package t3.eldanex.gui.license;

import t3.utils.connman.version.Version;
import mongo.utils.Edition;
import mongo.utils.Links;
import mongo.utils.PluralText;
import t3.common.lic.ExpiringLicense;
import t3.common.lic.License;
import t3.common.lic.trial.TrialLicense;
import t3.common.lic.policy.ExpiringTrialLicense;

public class LicenseNotices {


    /**
     * Core variant of the free-access notice: the text comes from describeFreeAccess with CORE,
     * and useTrialLinks picks UPGRADE_TRIAL over UPGRADE_BOOSTED_CORE. Unlike the Pro and Core
     * license variants, this notice is not marked persistent.
     */
    public static Notice coreTrialNotice( final TrialState trialState, final boolean useTrialLinks ) {
        StringBuilder b = new StringBuilder( "You are running Studio 3T Core Non-Commercial. " + describeFreeAccess( trialState, Edition.CORE ) );

        b.append(
            ( useTrialLinks ? Links.UPGRADE_TRIAL : Links.UPGRADE_BOOSTED_CORE ).withText( "Upgrade now." )
        );

        return new NoticeBuilder( NoticeType.LICENSE_BOOSTED_BY_TRIAL, b.toString() ).build();
    }

    /**
     * Warning-severity notice that shows both amounts, each formatted by PluralText, and links to
     * the memory settings. The values are used as given, so the caller decides their unit.
     */
    public static Notice memoryWarning( final long usedKb, final long maxKb ) {
        String amounts = PluralText.format( usedKb ) + " of " + PluralText.format( maxKb );

        StringBuilder b = new StringBuilder();
        b.append( "Studio 3T is running out of available memory (" ).append( amounts ).append( "). " );
        b.append( "Please consider closing tabs or to cancel running operations. " );
        b.append( "You may also try to " );
        b.append( Links.MEMORY_SETTINGS.withText( "increase the maximum amount of memory" ) );
        b.append( " that will be available to Studio 3T." );


        return new NoticeBuilder( NoticeType.CRITICAL_MEMORY_USAGE, b.toString() )
            .severity( NoticeSeverity.WARNING )
            .build();
    }



    /**
     * Pro variant: the text ends by offering only the Enterprise edition, the link is UPGRADE_PRO
     * unless useTrialLinks is set, and the notice is persistent.
     */
    public static Notice proTrialNotice( final TrialState trialState, final boolean useTrialLinks ) {
        StringBuilder b = new StringBuilder( "You are running Studio 3T Pro. " + describeFreeAccess( trialState, Edition.PRO ) );

        b.append(
            ( useTrialLinks ? Links.UPGRADE_TRIAL : Links.UPGRADE_PRO ).withText( "Upgrade now." )
        );

        return new NoticeBuilder( NoticeType.LICENSE_BOOSTED_BY_TRIAL, b.toString() ).persistent().build();
    }



    /**
     * Same structure as proTrialNotice, but with Core wording and the Pro-and-Enterprise phrase
     * from describeFreeAccess. The type is still LICENSE_BOOSTED_BY_TRIAL, and the notice is
     * persistent.
     */
    public static Notice coreLicenseNotice( final TrialState trialState, final boolean useTrialLinks ) {
        StringBuilder b = new StringBuilder( "You are running Studio 3T Core. " + describeFreeAccess( trialState, Edition.CORE ) );

        b.append(
            ( useTrialLinks ? Links.UPGRADE_TRIAL : Links.UPGRADE_PRO ).withText( "Upgrade now." )
        );

        return new NoticeBuilder( NoticeType.LICENSE_BOOSTED_BY_TRIAL, b.toString() ).persistent().build();
    }



    /**
     * Composes the shared free-access sentence in three parts: an opener that names the update
     * version when updatedFromPrevious is set, the day count, and the editions offered. Example:
     * ofTrial(12, 10) with CORE gives "You also have 10 days left of free access to explore the
     * premium features of Pro and Enterprise editions. ". The trailing space lets callers append a
     * link directly.
     */
    private static String describeFreeAccess( final TrialState trialState, Edition ed ) {
        String d = "";

        // updateVersion must be non-null whenever updatedFromPrevious is true, because its
        // toString is called here.
        if ( trialState.updatedFromPrevious ) {
            d += "Because you updated to version " + trialState.updateVersion.toString() + ", you ";
        }
        else {
            d += "You ";
        }

        d += "also have ";

        // "left" is added only once some days are used: a full 7 of 7 reads "7 days of free
        // access", while 4 of 7 reads "4 days left of free access".
        if ( trialState.daysRemaining < trialState.totalDays ) {
            d += formatDays( trialState.daysRemaining ) + " left ";
        }
        else {
            d += formatDays( trialState.daysRemaining ) + " ";
        }

        d += "of free access to explore the premium features of ";

        final String edition;

        // Any edition other than CORE, PRO included, is offered only the Enterprise edition.
        if ( ed == Edition.CORE ) {
            edition = "Pro and Enterprise editions. ";
        }
        else {
            edition = "the Enterprise edition. ";
        }

        return d += edition;
    }



    /**
     * totalDays is used only in the text, so 7 gives "Your 7-day free trial ...". The notice is
     * always at ERROR severity.
     */
    public static Notice boostedTrialEndingTodayNotice( final int totalDays, final boolean useTrialLinks ) {
        StringBuilder b = new StringBuilder( "Your " + totalDays + "-day free trial of all features of Studio 3T (Pro and Enterprise) will end today. " );

        b.append(
            ( useTrialLinks ? Links.UPGRADE_TRIAL : Links.UPGRADE_PRO ).withText( "Upgrade your license now." )
        );

        return new NoticeBuilder( NoticeType.BOOSTED_TRIAL_ENDING_TODAY, b.toString() ).severity( NoticeSeverity.ERROR ).build();
    }


    /**
     * The trial argument is read only through isNonCommercial; when that holds, an in-app action
     * link is added that lets the user confirm non-commercial use.
     */
    public static Notice trialExpiringNotice( final ExpiringTrialLicense trial, final boolean useTrialLinks ) {
        StringBuilder b = new StringBuilder( "Your full access free trial will expire in less than 24 hours." );

        // With trial links the help link goes to UPGRADE_TRIAL, otherwise to the license FAQ; the
        // label is the same in both cases.
        if ( useTrialLinks ) {
            b.append( ' ' ).append( Links.UPGRADE_TRIAL.withText( "How to get a license?" ) );
        }
        else {
            b.append( ' ' ).append( Links.LICENSE_FAQ.withText( "How to get a license?" ) );
        }

        if ( trial.isNonCommercial() ) {
            b.append( ' ' ).append( nonCommercialLink( "My current project is for non-commercial use." ) );
        }

        return new NoticeBuilder( NoticeType.TRIAL_ENDING_TODAY, b.toString() ).severity( NoticeSeverity.ERROR ).build();
    }



    /**
     * version.displayName() is placed straight into the sentence. The notice has its own
     * LAST_LEGACY_NON_COMMERCIAL_ENDING_TODAY type at ERROR severity.
     */
    public static Notice legacyNonCommercialEndingNotice( final Version version ) {
        StringBuilder b = new StringBuilder( "You have less than 24 hours left to try Studio 3T " + version.displayName() );
        b.append( ", the latest update available with your non-commercial license. ");
        b.append( Links.FUTURE_VERSIONS.withText( "Upgrade to get access to future versions." ) );
        return new NoticeBuilder( NoticeType.LAST_LEGACY_NON_COMMERCIAL_ENDING_TODAY, b.toString() ).severity( NoticeSeverity.ERROR ).build();
    }



    /**
     * There are two wordings. Updated trials use formatDays, so 0 reads "no days". Fresh trials
     * use their own check, so any daysRemaining of 1 or less reads "one day" and 5 reads "5 days".
     * The link handling matches trialExpiringNotice, but no severity is set.
     */
    public static Notice trialEndingSoonNotice(
            final TrialState trialState,
            final ExpiringTrialLicense trial,
            final boolean useTrialLinks ) {

        String d;

        if ( trialState.updatedFromPrevious ) {
            d = "Your full access free trial (granted because you updated to version "
              + trialState.updateVersion.toString() + ") has "
              + formatDays( trialState.daysRemaining )
              + " remaining.";
        }
        else {
            d = "Welcome to your trial of full free access to Studio 3T. The trial is available for "
                + ( trialState.daysRemaining > 1 ? trialState.daysRemaining + " days" : "one day" ) + ".";
        }

        StringBuilder b = new StringBuilder( d );

        if ( useTrialLinks ) {
            b.append( ' ' ).append( Links.UPGRADE_TRIAL.withText( "How to get a license?" ) );
        }
        else {
            b.append( ' ' ).append( Links.LICENSE_FAQ.withText( "How to get a license?" ) );
        }

        if ( trial.isNonCommercial() ) {
            b.append( ' ' ).append( nonCommercialLink( "My current project is for non-commercial use." ) );
        }

        return new NoticeBuilder( NoticeType.TRIAL_ENDING_SOON, b.toString() ).build();
    }



    /**
     * Uses the same NoticeType as trialEndingSoonNotice, and NoticeSink.dismiss and isDismissed
     * take only a type, so they cannot tell the two apart. daysLeft is printed as is rather than
     * through formatDays.
     */
    public static Notice trialDaysLeftNotice( final Version version, final int daysLeft ) {
        StringBuilder b = new StringBuilder( "You have " + daysLeft + " days left to try Studio 3T " + version.displayName() );
        b.append( ", the latest update available with your non-commercial license. ");
        b.append( Links.FUTURE_VERSIONS.withText( "Upgrade to get access to future versions." ) );
        return new NoticeBuilder( NoticeType.TRIAL_ENDING_SOON, b.toString() ).build();
    }



    /**
     * Wraps the text in an HTML anchor whose href is an application action URI rather than one of
     * the Links entries.
     */
    private static String nonCommercialLink( final String text ) {
        return "<a href=\"studio3t-action://confirmNonCommercial\">" + text + "</a>";
    }


    /**
     * Trial licenses get the bare UPGRADE_TRIAL URL; every other license gets the html() form of
     * its edition page from licensePageFor. A null license fails the instanceof check and ends up
     * at the default page.
     */
    public static Notice updatePeriodEndedNotice( final ExpiringLicense license ) {
        StringBuilder b = new StringBuilder( "Your update period has now ended. Please visit ");

        if ( license instanceof TrialLicense ) {
            b.append( Links.UPGRADE_TRIAL.url() );
        }
        else {
            b.append( licensePageFor( license ).html() );
        }
        b.append( " to renew your license so you can benefit from all the new updates for the next twelve months." );
        return new NoticeBuilder( NoticeType.UPDATE_PERIOD_ENDED, b.toString() ).severity( NoticeSeverity.ERROR ).build();
    }

    /**
     * Shares the UPDATE_PERIOD_ENDED type with updatePeriodEndedNotice. useTrialLinks picks the
     * bare trial URL over the project-license link.
     */
    public static Notice projectLicenseEndedNotice( final boolean useTrialLinks ) {
        StringBuilder b = new StringBuilder( "Your Project License has now ended. Please visit ");

        if ( useTrialLinks ) {
            b.append( Links.UPGRADE_TRIAL.url() );
        }
        else {
            b.append( Links.PROJECT_LICENSE.html() );
        }

        b.append( " to see pricing for our annual licenses or for another 90-day Project Licence." );

        return new NoticeBuilder( NoticeType.UPDATE_PERIOD_ENDED, b.toString() ).severity( NoticeSeverity.ERROR ).build();
    }


    /**
     * Reads the four flags from the license and delegates, so license must be non-null here, even
     * though buildExpiringNotice itself accepts null.
     */
    public static Notice expiringSoonNotice( final ExpiringLicense license, final int daysLeft ) {
        return buildExpiringNotice(
            license,
            license.hasLicenseExpiry(),
            license.isEvaluation(),
            license.isShortTerm(),
            license instanceof TrialLicense,
            daysLeft );
    }



    /**
     * Builds the sentence in three steps. The subject is chosen by licenseExpiry, then evaluation,
     * then short term. The timing comes from daysLeft. The link and closing come from
     * isTrialLicense, evaluation and short term. evaluation and isShortTermLicense still steer the
     * link and closing when licenseExpiry is false.
     */
    public static Notice buildExpiringNotice(
            final ExpiringLicense license,
            final boolean licenseExpiry,
            final boolean evaluation,
            final boolean isShortTermLicense,
            final boolean isTrialLicense,
            final int daysLeft ) {

        StringBuilder b = new StringBuilder();
        boolean isUrgent = false;

        if ( licenseExpiry ) {
            if ( evaluation ) {
                b.append( "Your non-commercial license will expire " );
            }
            else if ( isShortTermLicense ) {
                b.append( "Your Project License will come to an end " );
            }
            else {
                b.append( "Your license will expire " );
            }
        }
        else {
            b.append( "Your update period will end " );
        }

        // Thresholds: below 1, including negatives, reads "in less than 24 hours" and marks the
        // notice urgent; 1 reads "tomorrow"; 2 to 13 read "in N days"; 14 and up are given in
        // whole weeks.
        if ( daysLeft < 1 ) {
            b.append( "in less than 24 hours." );
            isUrgent = true;
        }
        else if ( daysLeft < 2 ) {
            b.append( "tomorrow." );
        }
        else if ( daysLeft < 14 ) {
            b.append( "in " ).append( daysLeft ).append( " days." );
        }
        else {
            // Integer division drops the leftover days, so both 16 and 20 give 2 weeks.
            int weeks = daysLeft / 7;
            b.append( "in " ).append( weeks ).append( " weeks." );
        }
        if ( !licenseExpiry ) {
            b.append( " You will not be able to benefit from further software updates after your update period has ended." );
        }

        b.append( " Please visit " );
        // The trial link is written as a bare URL and the others through html(). The trial case
        // takes precedence over evaluation and short term.
        if ( isTrialLicense ) {
            b.append( Links.UPGRADE_TRIAL.url() );
        }
        else if ( evaluation ) {
            b.append( Links.NON_COMMERCIAL_APPLY.html() );
        }
        else if ( isShortTermLicense ) {
            b.append( Links.PROJECT_LICENSE.html() );
        }
        else {
            // licensePageFor handles a null license by returning the default page.
            b.append( licensePageFor( license ).html() );
        }

        if ( evaluation ) {
            b.append( " to apply for a new non-commercial license." );
        }
        else if ( isShortTermLicense ) {
            b.append( " to see pricing for our annual licenses or for another 90-day Project Licence." );
        }
        else {
            b.append( " to renew your license." );
        }

        NoticeBuilder nb = new NoticeBuilder( NoticeType.REGISTERED_LICENSE_EXPIRING_SOON, b.toString() );
        // Only the under-one-day case raises severity to ERROR; every other case stays INFO.
        nb.severity( isUrgent ? NoticeSeverity.ERROR : NoticeSeverity.INFO );
        // Update-period notices are made persistent; license-expiry notices are not.
        if ( !licenseExpiry ) {
            nb.persistent();
        }
        return nb.build();
    }



    public static Notice backgroundDownloadNotice() {
        return new NoticeBuilder(
            NoticeType.UPDATE_BACKGROUND_DOWNLOAD,
            "The update is now downloading in the background. You will receive a notification when the download completes." ).build();
    }

    public static Notice alreadyDownloadingNotice() {
        return new NoticeBuilder(
            NoticeType.UPDATE_ALREADY_DOWNLOADING,
            "A new update is already downloading in the background. You will receive a notification when the download completes." ).build();
    }


    /**
     * Picks the text by the first of isCore, isPro and isEnterprise that holds, and returns a
     * persistent notice. A license that matches none of them yields null, which callers must
     * handle.
     */
    public static Notice taskSchedulingPromotion( final License license ) {
        String promoText = null;

        if ( license.isCore() ) {
            promoText = "NEW: Task Scheduler is now available with your Core license. Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
        }
        else if ( license.isPro() ) {
            promoText = "NEW: Task Scheduler is now available with your Pro license. Schedule your first import, export or data comparison by clicking on \"Tasks\" in the toolbar.";
        }
        else if ( license.isEnterprise() ) {
            promoText = "Don’t forget - you can always schedule imports, exports, SQL migrations, Reschema and data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
        }

        return promoText != null ?
            new NoticeBuilder( NoticeType.TASK_SCHEDULING_PROMOTION, promoText ).persistent().build() :
            null;
    }


    /**
     * Checks the editions in the order core, pro, enterprise. A null license, or one that matches
     * none of them, maps to DEFAULT_LICENSE.
     */
    private static Links licensePageFor( final ExpiringLicense license ) {
        if ( license == null ) {
            return Links.DEFAULT_LICENSE;
        }
        if ( license.isCore() ) {
            return Links.CORE_LICENSE;
        }
        if ( license.isPro() ) {
            return Links.PRO_LICENSE;
        }
        if ( license.isEnterprise() ) {
            return Links.ENTERPRISE_LICENSE;
        }
        return Links.DEFAULT_LICENSE;
    }



    /**
     * Zero and negative counts read "no days", 1 reads "one day", and anything else reads "N
     * days", so 10 gives "10 days".
     */
    private static String formatDays( final int numDays ) {
        if ( numDays == 1 ) {
            return "one day";
        }
        else if ( numDays <= 0 ) {
            return "no days";
        }
        else {
            return numDays + " days";
        }
    }
}

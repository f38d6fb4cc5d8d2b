/*
 * Immutable record of a trial's total and remaining days, whether the trial was granted by an
 * update, and that update's version. ofTrial leaves the version null, while ofUpdated sets the
 * flag and stores the given version. The fields are package-private and read directly by
 * LicenseNotices.
 */
package t3.eldanex.gui.license;

import t3.utils.connman.version.Version;

public class TrialState {

    final int totalDays;
    final int daysRemaining;
    final boolean updatedFromPrevious;
    final Version updateVersion;

    private TrialState( final int totalDays, final int daysRemaining, final boolean updated, final Version updateVersion ) {
        this.totalDays = totalDays;
        this.daysRemaining = daysRemaining;
        updatedFromPrevious = updated;
        this.updateVersion = updateVersion;
    }


    public static TrialState ofTrial( final int totalDays, final int daysRemaining ) {
        return new TrialState( totalDays, daysRemaining, false, null );
    }

    public static TrialState ofUpdated( final int totalDays, final int daysRemaining, final Version version ) {
        return new TrialState( totalDays, daysRemaining, true, version );
    }

}

/*
 * A trial computes its expiry date from its start date and length, and judges status and expiry
 * against the stored day rather than the clock. Subclasses such as CommercialLicense reuse these
 * fields and move the stored day forward.
 */
package t3.common.lic.trial;

import java.time.LocalDate;
import java.util.EnumSet;

import mongo.utils.Edition;
import t3.common.lic.ExpiringLicense;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;

/**
 * A trial of an edition that runs from its start date for a number of days; its last day is
 * the expiry date. It is judged as of the day it was read.
 */
public class TrialLicense implements ExpiringLicense {
    protected final Edition edition;
    protected final LocalDate start;
    protected final int days;
    /**
     * Not final, because a subclass moves it to the current date when it refreshes.
     */
    protected LocalDate today;

    public TrialLicense(Edition edition, LocalDate start, int days, LocalDate today) {
        this.edition = edition;
        this.start = start;
        this.days = days;
        this.today = today;
    }

    @Override
    public String getName() {
        // Every subclass inherits this name, so a commercial trial of CORE is also named
        // "TRIAL-CORE".
        return "TRIAL-" + edition.name();
    }

    @Override
    public <T> T accept(LicenseVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.range(Edition.CORE, edition);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return String.format("%s|%s|%s", getClass().getSimpleName(), edition, getExpiryDate());
    }

    @Override
    public LicenseStatus getStatus() {
        return isExpired() ? LicenseStatus.of("Your trial ended on " + getExpiryDate() + ".") : LicenseStatus.ACTIVE;
    }

    @Override
    public LocalDate getExpiryDate() {
        // A trial starting on the 1st and lasting 14 days expires on the 15th.
        return start.plusDays(days);
    }

    @Override
    public boolean isExpired() {
        // Uses isAfter, so the expiry day itself is still active; in the example above the trial
        // ends on the 16th.
        return today.isAfter(getExpiryDate());
    }

    @Override
    public boolean isEvaluation() {
        return false;
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public boolean isShortTerm() {
        return true;
    }

    @Override
    public boolean isPerpetual() {
        return false;
    }
}

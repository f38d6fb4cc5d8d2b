/*
 * Holds a confirmed licence's edition, licensee, expiry date and three flags. Its status, editions
 * and display texts are all derived from these final fields. Subclasses fix the flags and override
 * accept so that visitors can tell them apart.
 */
package t3.common.lic.stored;

import java.time.LocalDate;
import java.util.EnumSet;

import mongo.utils.Edition;
import t3.common.lic.ExpiringLicense;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;

/**
 * A licence that a key installed, as the licence server confirmed it: the licensee, the
 * edition and the expiry date (for a perpetual licence, the end of its update period).
 */
public class StoredLicense implements ExpiringLicense {
    private final Edition edition;
    private final String licensee;
    private final LocalDate expiryDate;
    private final boolean perpetual;
    private final boolean shortTerm;
    private final boolean proofOfConcept;

    public StoredLicense(Edition edition, String licensee, LocalDate expiryDate, boolean perpetual, boolean shortTerm,
                         boolean proofOfConcept) {
        this.edition = edition;
        this.licensee = licensee;
        this.expiryDate = expiryDate;
        this.perpetual = perpetual;
        this.shortTerm = shortTerm;
        this.proofOfConcept = proofOfConcept;
    }

    public String getLicensee() {
        return licensee;
    }

    @Override
    public String getName() {
        // The name joins the runtime class with the edition, so an AccountLicense for CORE is
        // named "AccountLicense-CORE".
        return getClass().getSimpleName() + "-" + edition.name();
    }

    @Override
    public <T> T accept(LicenseVisitor<T> visitor) {
        // Subclasses override this method; otherwise the visitor would receive them as plain
        // StoredLicense.
        return visitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // EnumSet.range includes both ends in the order Edition is declared, so the licence covers
        // CORE up to its own edition; a CORE licence covers CORE only.
        return EnumSet.range(Edition.CORE, edition);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        // Prints the class, edition and expiry date separated by bars; a null expiry date is
        // printed as "null".
        return String.format("%s|%s|%s", getClass().getSimpleName(), edition, expiryDate);
    }

    @Override
    public LicenseStatus getStatus() {
        // A licence is refused only when hasLicenseExpiry is true and it has expired; when
        // hasLicenseExpiry is false it stays active whatever the date.
        return hasLicenseExpiry() && isExpired() ? LicenseStatus.of("Your license expired on " + expiryDate + ".") : LicenseStatus.ACTIVE;
    }

    @Override
    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isEvaluation() {
        return false;
    }

    @Override
    public boolean isTrial() {
        return false;
    }

    @Override
    public boolean isShortTerm() {
        return shortTerm;
    }

    @Override
    public boolean isPerpetual() {
        return perpetual;
    }

    @Override
    public boolean isProofOfConcept() {
        return proofOfConcept;
    }
}

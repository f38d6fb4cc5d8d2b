/*
 * A stored licence for non-commercial use, with none of the perpetual, short-term or
 * proof-of-concept flags set; it counts as an evaluation licence.
 */
package t3.common.lic.noncommercial;

import java.time.LocalDate;

import mongo.utils.Edition;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.stored.StoredLicense;

/**
 * A free licence for non-commercial use, granted for a limited time.
 */
public class NonCommercialLicense extends StoredLicense {

    public NonCommercialLicense(Edition edition, String licensee, LocalDate expiryDate) {
        super(edition, licensee, expiryDate, false, false, false);
    }

    /**
     * Overridden so that the visitor receives the NonCommercialLicense overload rather than the
     * StoredLicense one.
     */
    @Override
    public <T> T accept(LicenseVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isEvaluation() {
        return true;
    }
}

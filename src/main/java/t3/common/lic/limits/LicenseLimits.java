package t3.common.lic.limits;

import mongo.utils.InsertionMode;
import t3.common.lic.License;

/**
 * Limits that apply while the licence is a free trial or a proof of concept.
 */
public final class LicenseLimits {

    private LicenseLimits() {
    }

    /** True when migrations are limited to a number of documents per collection. */
    public static boolean isLimitReached() {
        // The licence is fetched on every call, so a licence changed while running counts at the
        // next check.
        License license = InsertionMode.getLicense();
        // Only trials and proofs of concept are limited; every other licence gives false.
        return license.isTrial() || license.isProofOfConcept();
    }
}

/*
 * Callers pick behaviour per licence kind by calling accept, which sends each licence to the
 * overload matching its own type.
 */
package t3.common.lic;

import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial.NonCommercialLicense;
import t3.common.lic.stored.StoredLicense;
import t3.common.lic.trial.TrialLicense;

/**
 * Does something different for each kind of licence.
 */
public interface LicenseVisitor<T> {
    T visit(NoLicense license);

    T visit(NonCommercialLicense license);

    T visit(TrialLicense license);

    T visit(AccountLicense license);

    T visit(StoredLicense license);

    /**
     * Forwards to the NoLicense overload, so an implementer needs to write only the five visit
     * methods.
     */
    default T visitNone(NoLicense license) {
        return visit(license);
    }
}

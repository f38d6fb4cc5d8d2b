/*
 * Maps each license kind to a fixed usage-logging label. license.accept dispatches to the visit
 * overload for the license's type, and that overload delegates to the matching label method. For
 * example, a StoredLicense yields REGISTERED and a NoLicense yields NONE.
 */
package t3.eldanex.mongodb.app;

import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial.NonCommercialLicense;
import t3.common.lic.stored.StoredLicense;
import t3.common.lic.trial.TrialLicense;

class LicenseTypeVisitor implements LicenseVisitor<String> {

    /**
     * Each label method ignores its argument and returns one constant.
     */
    public String getRegisteredLabel(StoredLicense l) {
        return "REGISTERED";
    }

    public String getAccountLabel(AccountLicense l) {
        return "ACCOUNT_BASED";
    }

    public String getTrialLabel(TrialLicense l) {
        return "TRIAL";
    }

    public String getNonCommercialLabel(NonCommercialLicense l) {
        return "NON_COMMERCIAL";
    }

    public String getNoneLabel(NoLicense l) {
        return "NONE";
    }

    @Override
    public String visit(NoLicense l) {
        return getNoneLabel(l);
    }

    @Override
    public String visit(NonCommercialLicense l) {
        return getNonCommercialLabel(l);
    }

    @Override
    public String visit(TrialLicense l) {
        return getTrialLabel(l);
    }

    @Override
    public String visit(AccountLicense l) {
        return getAccountLabel(l);
    }

    @Override
    public String visit(StoredLicense l) {
        return getRegisteredLabel(l);
    }
}

/*
 * Fixed ExpiringTrialLicense that reports non-commercial true, project license false and GROUP_A;
 * NoticeSampler uses it for its trial samples.
 */
package t3.eldanex.gui.license;

import t3.common.lic.policy.ExpiringTrialLicense;
import t3.common.lic.policy.LicenseGroup;

class NullTrialPolicy implements ExpiringTrialLicense {

    @Override
    public boolean isNonCommercial() {
        return true;
    }

    @Override
    public boolean isProjectLicense() {
        return false;
    }

    @Override
    public LicenseGroup group() {
        return LicenseGroup.GROUP_A;
    }
}

package t3.common.lic.policy;

/**
 * What the notices about an ending trial need to know of it.
 */
public interface ExpiringTrialLicense {
    boolean isNonCommercial();

    boolean isProjectLicense();

    /**
     * The group tells a first trial (A) from a trial given again (B).
     */
    LicenseGroup group();
}

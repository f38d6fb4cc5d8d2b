package t3.common.lic.policy;

/**
 * The group of trial users a trial belongs to: A for a first trial, B for a trial given again.
 */
public enum LicenseGroup {
    /**
     * Callers may rely on name() of these constants, so renaming them changes that text.
     */
    GROUP_A, GROUP_B
}

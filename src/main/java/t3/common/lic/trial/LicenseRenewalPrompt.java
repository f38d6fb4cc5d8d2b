package t3.common.lic.trial;

import org.eclipse.jface.dialogs.MessageDialog;

import mongo.utils.InsertionMode;
import t3.common.lic.version.VersionInfo;

/**
 * Asks, at start, whether the run-out licence is to be replaced: by a new trial of this release,
 * or by the licence the account holds.
 */
public class LicenseRenewalPrompt {
    private final VersionInfo appInfo;
    private final boolean withoutLicense;
    private final boolean accountLicense;

    /**
     * withoutLicense: the user had only a trial or an old licence; accountLicense: the
     * replacement is the account's licence.
     */
    public LicenseRenewalPrompt(VersionInfo appInfo, boolean withoutLicense, boolean accountLicense) {
        this.appInfo = appInfo;
        this.withoutLicense = withoutLicense;
        this.accountLicense = accountLicense;
    }

    public boolean ask() {
        String name = InsertionMode.getName() + " " + appInfo.getVersion().displayName();
        String reason = withoutLicense ? "Your trial has ended." : "Your license has run out.";
        String offer = accountLicense ? "Would you like to activate the license of your account?"
                : "You may try the full features of " + name + " for a few more days. Would you like to activate this trial now?";
        return MessageDialog.openQuestion(null, name, reason + "\n\n" + offer);
    }
}

package t3.common.lic.trial;

import org.eclipse.jface.dialogs.MessageDialog;

import mongo.utils.InsertionMode;
import t3.common.lic.version.VersionInfo;

/**
 * Asks, at start, whether the licence waiting in the licence store is to replace the one that is
 * missing or runs out.
 */
public class LicenseRenewalPrompt {
    private final VersionInfo appInfo;
    private final boolean withoutLicense;
    private final boolean accountLicense;

    /**
     * withoutLicense: the user had no licence or only an old one; accountLicense: the waiting
     * licence is the account's.
     */
    public LicenseRenewalPrompt(VersionInfo appInfo, boolean withoutLicense, boolean accountLicense) {
        // withoutLicense picks the reason line and accountLicense picks the offer line; the two
        // are independent.
        this.appInfo = appInfo;
        this.withoutLicense = withoutLicense;
        this.accountLicense = accountLicense;
    }

    public boolean ask() {
        // The dialog title is the product name followed by the version's display name.
        String name = InsertionMode.getName() + " " + appInfo.getVersion().displayName();
        String reason = withoutLicense ? "You have no current license." : "Your license runs out.";
        String offer = accountLicense ? "Your account holds a new license. Would you like to activate it now?"
                : "A new license is ready. Would you like to activate it now?";
        // No parent shell, so the question stands on its own window; true only when the user
        // answers Yes.
        return MessageDialog.openQuestion(null, name, reason + "\n\n" + offer);
    }
}

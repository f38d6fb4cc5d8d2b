package t3.eldanex.gui.setup;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import mongo.utils.InsertionMode;

/**
 * Shown at start when no licence is in force: tells why, before the license dialog asks for a
 * licence key.
 */
public class LicenseWizard {
    private final Shell parent;

    public LicenseWizard(Shell parent) {
        this.parent = parent;
    }

    public void open() {
        // The status message says why no licence is in force; the key is entered afterwards, not
        // in this dialog.
        MessageDialog.openWarning(parent, InsertionMode.getName() + " - License",
                InsertionMode.getLicense().getStatus().getMessage() + "\n\nTo go on using " + InsertionMode.getName()
                        + ", please activate a license key in the next step.");
    }
}

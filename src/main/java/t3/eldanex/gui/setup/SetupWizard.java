package t3.eldanex.gui.setup;

import org.eclipse.jface.dialogs.MessageDialog;

import mongo.utils.AppPaths;
import mongo.utils.InsertionMode;
import t3.utils.settings.AppSettings;

/**
 * The first start: tells where the settings are kept and asks to accept the terms of use.
 */
public class SetupWizard {

    /**
     * False when the user declines; later starts pass at once.
     */
    public boolean runWizard() {
        // After the first launch no dialog is shown and the start goes on.
        if (!AppSettings.getInstance().isFirstLaunch()) {
            return true;
        }
        // No parent shell is passed. False means the user cancelled, so the terms were not
        // accepted.
        return MessageDialog.openConfirm(null, "Welcome to " + InsertionMode.getName(),
                InsertionMode.getName() + " keeps its settings, connections and tasks in " + AppPaths.getHomeDirectory()
                        + ".\n\nBy continuing you accept the terms of use.");
    }
}

/*
 * Checks that a choice stored in the preferences under the "choices" node is returned by
 * showRememberedChoice straight away.
 */
package t3.utils.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.junit.jupiter.api.Test;

class DialogsTest {

    @Test
    void rememberedChoiceIsAnsweredWithoutAsking() {
        Preferences choices = Preferences.userNodeForPackage(Dialogs.class).node("choices");
        // Stores 1 under the test key, so the expected return value is that stored index and not
        // the default of 0.
        choices.putInt("test.copy_hint", 1);
        try {
            // No shell is needed: the dialog does not open.
            assertEquals(1, Dialogs.showRememberedChoice(null, "Copy", "How to copy", MessageDialog.INFORMATION,
                    "test.copy_hint", new String[] { "A", "B", "Cancel" }, 0, 2));
        } finally {
            // Removes the key in finally so the user's real preference store keeps no test entry,
            // even when the assertion fails.
            choices.remove("test.copy_hint");
        }
    }
}

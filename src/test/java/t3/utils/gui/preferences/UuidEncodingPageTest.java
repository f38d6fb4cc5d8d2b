/*
 * Checks that the UUID encoding page shows the encoding held in the shared AppSettings and writes
 * a new selection back on validate. The page control is built on a throwaway shell, and the combo
 * is located among the control's direct children.
 */
package t3.utils.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.settings.AppSettings;
import t3.utils.settings.UuidEncoding;

class UuidEncodingPageTest {

    @Test
    void pageShowsAndSavesTheChosenEncoding() {
        AppSettings settings = AppSettings.getInstance();
        // AppSettings is a shared singleton, so the current encoding is saved here and put back in
        // finally, keeping other tests unaffected.
        UuidEncoding before = settings.getUuidEncoding();
        Shell shell = new Shell(Display.getDefault());
        try {
            settings.setUuidEncoding(UuidEncoding.CSHARP_LEGACY);
            PreferencesPage page = new UuidEncodingPage();
            Composite control = page.createControl(shell);
            // Takes the first Combo among the page control's direct children. The get throws if
            // the page has no such combo.
            Combo combo = (Combo) Arrays.stream(control.getChildren()).filter(Combo.class::isInstance).findFirst().get();
            assertEquals(UuidEncoding.CSHARP_LEGACY.toString(), combo.getText());

            // The combo items are the encodings' toString texts, so the index is found by looking
            // up that text.
            combo.select(Arrays.asList(combo.getItems()).indexOf(UuidEncoding.PYTHON_LEGACY.toString()));
            // A null result means the page is valid. The test expects validate to also store the
            // selection in AppSettings.
            assertNull(page.validate());
            assertEquals(UuidEncoding.PYTHON_LEGACY, settings.getUuidEncoding());
        } finally {
            shell.dispose();
            settings.setUuidEncoding(before);
        }
    }
}

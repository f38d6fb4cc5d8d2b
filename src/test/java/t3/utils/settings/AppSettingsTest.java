/*
 * Checks that settings saved under the folder named by the 3t.home system property are read back
 * by the next load. The first load in an empty folder must report a first launch, and listeners
 * must receive the names of the keys that changed.
 */
package t3.utils.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.gui.theming.Theme2;

class AppSettingsTest {

    @Test
    void savedSettingsAreReadBackAndListenersHearWhatChanged(@TempDir Path home) {
        System.setProperty("3t.home", home.toString());
        try {
            AppSettings.load();
            assertTrue(AppSettings.getInstance().isFirstLaunch());
            Set<String> heard = new HashSet<>();
            AppSettings.getInstance().addListener(heard::addAll);

            AppSettings.getInstance().setTheme(Theme2.dark_theme);
            AppSettings.getInstance().setShowDbInTabs(true);
            AppSettings.getInstance().save();
            // The listener is given a collection of changed key names; setting the theme and the
            // tab flag yields exactly theme and showDbInCollectionTabs.
            assertEquals(Set.of("theme", "showDbInCollectionTabs"), heard);

            AppSettings.load();
            assertFalse(AppSettings.getInstance().isFirstLaunch());
            assertEquals(Theme2.dark_theme, AppSettings.getInstance().getTheme());
            assertTrue(AppSettings.getInstance().isShowDbInTabs());
        } finally {
            // Cleared so that later tests do not read or write settings in this temporary folder.
            System.clearProperty("3t.home");
        }
    }
}

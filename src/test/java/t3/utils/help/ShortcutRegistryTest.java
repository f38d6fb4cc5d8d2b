/*
 * Checks ShortcutRegistry, which runs callbacks for either raw key bindings or bindings looked up
 * through the shared keymap in AppSettings. The second test edits a keymap, sends it through XML
 * export and import, and checks that an existing registry follows each change.
 */
package t3.utils.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mongo.utils.XmlConverter;
import t3.utils.settings.AppSettings;

class ShortcutRegistryTest {

    /**
     * This is the application-wide keymap, so changes made by a test are seen by every later test
     * unless they are cleared.
     */
    private final KeyBindings settings = AppSettings.getInstance().getKeyBindings();

    @AfterEach
    void resetKeymap() {
        // Clears the keymap after each test so the bindings loaded by the import test don't carry
        // over into the next test.
        settings.clearAll();
    }

    @Test
    void keysFireOnlyTheirOwnBindings() {
        ShortcutRegistry registry = new ShortcutRegistry();
        List<String> fired = new ArrayList<>();
        registry.bindKey('e', SWT.MOD1).execute(() -> fired.add("key"));
        // The condition lets the select-all action run only when a context is present.
        registry.bindShortcut(UiAction.GENERAL_SELECT_ALL).withCondition(context -> context != null)
                .execute(() -> fired.add("all"));
        assertTrue(registry.fireKey('e', SWT.MOD1));
        // A raw binding matches only on the exact modifiers: the same key with no modifier fires
        // nothing.
        assertFalse(registry.fireKey('e', 0));
        // Mod1+A is the default for select-all, but fireKey passes no context, so the condition
        // blocks it. fire with the "tree" context then runs it.
        assertFalse(registry.fireKey('a', SWT.MOD1));
        assertTrue(registry.fire('a', SWT.MOD1, "tree"));
        assertEquals(List.of("key", "all"), fired);
    }

    @Test
    @SuppressWarnings("unchecked")
    void keymapChangesApplyAndSurviveExportAndImport() {
        KeyCombination custom = KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'Q');
        KeyBindings keymap = new KeyBindings();
        keymap.addBinding(UiAction.GENERAL_SELECT_ALL, custom);
        // Removes the default Mod1+A binding, leaving only the custom Mod1+Mod2+Q for select-all.
        keymap.removeBinding(UiAction.GENERAL_SELECT_ALL, KeyCombination.of(SWT.MOD1, 'A'));
        keymap.clearBindings(UiAction.GENERAL_REMOVE_ITEM);

        // Sends the exported map through XmlConverter and back before loading it, so the XML round
        // trip is part of what is checked.
        settings.loadBindings((Map<String, List<Integer>>) XmlConverter.fromXml(XmlConverter.toXml(keymap.exportBindings())));
        assertEquals(List.of(custom), settings.bindingsFor(UiAction.GENERAL_SELECT_ALL));
        assertTrue(settings.bindingsFor(UiAction.GENERAL_REMOVE_ITEM).isEmpty());

        ShortcutRegistry registry = new ShortcutRegistry();
        registry.bindShortcut(UiAction.GENERAL_SELECT_ALL).execute(() -> { });
        assertFalse(registry.fireKey('a', SWT.MOD1));
        // Lowercase 'q' is expected to match the binding made with 'Q'.
        assertTrue(registry.fireKey('q', SWT.MOD1 | SWT.MOD2));

        settings.resetBindings(UiAction.GENERAL_SELECT_ALL);
        // The registry was built before the reset yet now fires on Mod1+A again, so it reads the
        // current keymap at fire time.
        assertTrue(registry.fireKey('a', SWT.MOD1));
    }
}

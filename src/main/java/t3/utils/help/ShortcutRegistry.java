/*
 * Keeps shortcut bindings in registration order, and each bind variant wraps a different matcher
 * in a ShortcutBuilder that later appends to that list. A lookup normalizes the key code and takes
 * the first binding whose matcher and condition both accept it; fire runs that binding's action
 * and returns its result.
 */
package t3.utils.help;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to establish keyboard shortcuts
 */
public class ShortcutRegistry {

    /**
     * Package-visible so that ShortcutBuilder can append to it directly.
     */
    final List<ShortcutBinding> bindings = new ArrayList<>();

    public ShortcutRegistry() {
    }

    public ShortcutBuilder bind(KeyMatcher keyMatcher) {
        return new ShortcutBuilder(this, keyMatcher);
    }

    public ShortcutBuilder bindKey(int keyCode, int modifiers) {
        return this.bind(KeyCombination.of(modifiers, keyCode));
    }

    public ShortcutBuilder bindKeyCode(int keyCode) {
        return this.bind(KeyCombination.ofKeyCode(keyCode));
    }

    public ShortcutBuilder bindShortcut(UiAction action) {
        return this.bind(new ActionMatcher(action));
    }

    /**
     * The first match wins, so an earlier binding shadows later ones for the same key whenever its
     * condition holds. Letter key codes up to 0xFFFF are upper-cased before matching, so 'a' is
     * tested as 'A', while modifiers are passed through unchanged.
     */
    private ShortcutBinding findBinding(int keyCode, int modifiers, Object context) {
        return (ShortcutBinding)this.bindings.stream()
                .filter(b -> b.matcher.matches(ShortcutHelper.normalizeKeyCode(keyCode), modifiers) && b.checkCondition(context))
                .findFirst()
                .orElse(null);
    }

    public boolean isBound(int keyCode, int modifiers, Object context) {
        return this.findBinding(keyCode, modifiers, context) != null;
    }

    /**
     * Conditions receive a null context; enabledWhen conditions ignore it, while withCondition
     * predicates must cope with null.
     */
    public boolean isKeyBound(int keyCode, int modifiers) {
        return this.isBound(keyCode, modifiers, null);
    }

    /**
     * Only the first matching binding runs, and if its action returns false there is no fallback
     * to later bindings; no match returns false.
     */
    public boolean fire(int keyCode, int modifiers, Object context) {
        ShortcutBinding binding = this.findBinding(keyCode, modifiers, context);
        return binding != null ? binding.action.run() : false;
    }

    public boolean fireKey(int keyCode, int modifiers) {
        return this.fire(keyCode, modifiers, null);
    }
}

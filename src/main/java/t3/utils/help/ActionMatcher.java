package t3.utils.help;

/** Matches a key code and state mask to the key combinations of a {@link UiAction}. */
class ActionMatcher implements KeyMatcher {
    private final UiAction action;

    /** @param action the {@link UiAction} whose key combinations are matched */
    ActionMatcher(UiAction action) {
        this.action = action;
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // The bindings are read from the settings on every call, so rebinding takes effect without
        // a new matcher. An action with no bindings never matches.
        return action.getKeyCombinations().stream().anyMatch(keyCombination -> keyCombination.matches(keyCode, stateMask));
    }

    @Override
    public String toString() {
        // Shows the enum constant name, not the description, followed by every bound key stroke.
        return action.name() + " (" + action.formatKeyCombinations() + ")";
    }
}

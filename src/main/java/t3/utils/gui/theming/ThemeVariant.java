package t3.utils.gui.theming;

/**
 * Reads a theme back from its one-word id.
 */
public final class ThemeVariant {
    private ThemeVariant() {
    }

    /**
     * The theme with that id; the system theme for an unknown id.
     */
    public static Theme2 fromAlphabeticString(String id) {
        for (Theme2 theme : Theme2.values()) {
            // Case-insensitive, so "Dark" matches dark_theme. A null id matches nothing and falls
            // through to system.
            if (theme.getAlphabeticString().equalsIgnoreCase(id)) {
                return theme;
            }
        }
        return Theme2.system_theme;
    }
}

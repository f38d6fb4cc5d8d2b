package t3.utils.gui.theming;

/** The themes a user can choose in the preferences. */
public enum Theme2 {
    light_theme("Light"),
    dark_theme("Dark"),
    system_theme("Same as operating system");

    private final String name;

    Theme2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The one-word id of the theme: light, dark or system. */
    public String getAlphabeticString() {
        // The text before the first underscore: system_theme gives system. ThemeVariant matches it
        // back.
        return name().substring(0, name().indexOf('_'));
    }
}

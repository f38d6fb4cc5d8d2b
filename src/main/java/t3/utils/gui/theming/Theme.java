package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;

/** The named colors of the current theme; a name the theme leaves out takes the caller's default. */
public final class Theme {

    /** The theme in force. */
    public static final ThemeManager current = ThemeManager.INSTANCE;

    private Theme() {
    }

    /** Null when the theme does not define the name. */
    public static Color getColor(String name) {
        return current.color(name);
    }

    public static Color getColor(String name, Color defaultColor) {
        Color color = current.color(name);
        return color != null ? color : defaultColor;
    }

    public static Color getColorOrDefault(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color color(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }
}

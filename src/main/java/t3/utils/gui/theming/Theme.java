package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;

/** The named colors of the current theme; a name the theme leaves out takes the caller's default. */
public final class Theme {

    private Theme() {
    }

    /** Null when the theme does not define the name. */
    public static Color getColor(String name) {
        // The palette is filled only for a dark theme, and only after init.
        return ThemeManager.CURRENT.color(name);
    }

    public static Color getColor(String name, Color defaultColor) {
        Color color = ThemeManager.CURRENT.color(name);
        // Falls back when the palette lacks the name, as it always does in the light theme.
        return color != null ? color : defaultColor;
    }
}

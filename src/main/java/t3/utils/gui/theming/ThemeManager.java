package t3.utils.gui.theming;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.ColorCache;

/**
 * Holds the chosen theme and, once a display exists, its palette. The light theme keeps the
 * platform's own colors; the dark theme (or the system theme on a dark desktop) takes its named
 * colors from dark.properties beside this class.
 */
public final class ThemeManager {

    /**
     * One instance for the whole application; Theme reads its palette.
     */
    public static final ThemeManager CURRENT = new ThemeManager();

    private final Map<String, Color> palette = new HashMap<>();
    private Theme2 theme = Theme2.light_theme;
    private boolean dark;
    private boolean highContrast;

    private ThemeManager() {
    }

    /** Chooses the theme; its palette is loaded by init once a display exists. */
    public void applyTheme(Theme2 theme) {
        // Null means light. The palette changes only when init runs again.
        this.theme = theme == null ? Theme2.light_theme : theme;
    }

    public void init(Display display) {
        highContrast = display.getHighContrast();
        // && binds tighter than ||, so this is dark when dark is chosen, or when system is chosen
        // on a dark desktop.
        dark = theme == Theme2.dark_theme || theme == Theme2.system_theme && Display.isSystemDarkTheme();
        // Cleared first, so switching back to light leaves no dark colors and isCustomTheme turns
        // false.
        palette.clear();
        if (!dark) {
            return;
        }
        Properties colors = new Properties();
        // A missing resource gives a null stream, so load throws NullPointerException. That is
        // caught and leaves the palette empty.
        try (InputStream in = ThemeManager.class.getResourceAsStream("dark.properties")) {
            colors.load(in);
        } catch (IOException | NullPointerException e) {
            Logger.error(e, "Unable to load the dark theme colors");
        }
        colors.forEach((name, hex) -> {
            // Each value must be # followed by six hex digits: #336699 gives red 51, green 102,
            // blue 153.
            int rgb = Integer.parseInt(((String) hex).trim().substring(1), 16);
            palette.put((String) name, ColorCache.getColor(new RGB(rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF)));
        });
    }

    Color color(String name) {
        return palette.get(name);
    }

    public boolean isDarkTheme() {
        return dark;
    }

    public boolean useDarkIcons() {
        return dark;
    }

    /** A dark page would flash white while loading, so it stays hidden until styled. */
    public boolean hideBrowserUntilLoaded() {
        return dark;
    }

    /** True while the theme paints its own colors instead of the platform's. */
    public boolean isCustomTheme() {
        // A dark theme whose file failed to load has an empty palette, so the platform colors stay
        // in use.
        return !palette.isEmpty();
    }

    public boolean usesOsStyling() {
        return !isCustomTheme();
    }

    public boolean isHighContrastTheme() {
        return highContrast;
    }

    public boolean isAlternateBackgroundEnabled() {
        return palette.containsKey("alternate-background");
    }

    public String getIconFolder() {
        // Follows dark, not the palette, so the dark icons stay even when the colors failed to
        // load.
        return "t3/utils/Icons8/" + (dark ? "dark/" : "light/");
    }

    /** CSS that gives a web page the theme's background, text and link colors. */
    public String getStylesheet() {
        if (!isCustomTheme()) {
            // An empty stylesheet leaves web pages in their own colors.
            return "";
        }
        return "body { background-color: " + css("primary-background") + "; color: " + css("text") + "; }\n"
                + "a { color: " + css("links") + "; }\n";
    }

    private String css(String name) {
        // A name missing from the palette is written as black, #000000.
        RGB rgb = palette.containsKey(name) ? palette.get(name).getRGB() : new RGB(0, 0, 0);
        // Two lowercase hex digits per channel: 51, 102, 153 gives #336699.
        return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }
}

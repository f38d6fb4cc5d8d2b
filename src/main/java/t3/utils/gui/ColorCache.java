package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Shares one Color per RGB value for the life of the display. */
public final class ColorCache {

    /**
     * A plain HashMap with no locking, so call it from the UI thread. Colors stay here and are not
     * disposed.
     */
    private static final Map<RGB, Color> COLORS = new HashMap<>();

    private ColorCache() {
    }

    public static Color getColor(RGB rgb) {
        return COLORS.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
    }

    public static Color getColor(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    public static Color getColor(Color color) {
        return getColor(color.getRGB());
    }

    /** The color laid over the list background with the given opacity (0 to 255). */
    public static Color fade(Color color, int alpha) {
        RGB over = color.getRGB();
        RGB under = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
        // Each channel is a weighted average rounded down: alpha 255 gives the color, 0 the
        // background. Red 0 over white at alpha 60 gives (0*60 + 255*195)/255 = 195.
        return getColor((over.red * alpha + under.red * (255 - alpha)) / 255,
                (over.green * alpha + under.green * (255 - alpha)) / 255,
                (over.blue * alpha + under.blue * (255 - alpha)) / 255);
    }

    /** Background of a control while something is dragged over it. */
    public static Color getDropHighlightColor() {
        // 60 of 255 is roughly a quarter of the selection color.
        return fade(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION), 60);
    }
}

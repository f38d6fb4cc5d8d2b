package mongo.utils;

import org.eclipse.swt.graphics.RGB;

/**
 * Packs colors into one int (0xRRGGBB), the form they are stored in the settings.
 */
public final class ColorConverter {

    private ColorConverter() {
    }

    public static int pack(int red, int green, int blue) {
        // Each part keeps only its low 8 bits. For example, pack(255, 128, 0) is 0xFF8000.
        return (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static RGB toRgb(int color) {
        // Bits above the low 24 are ignored.
        return new RGB(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF);
    }
}

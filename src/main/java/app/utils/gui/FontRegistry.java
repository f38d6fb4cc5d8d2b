/*
 * Caches one Font per FontKey, derived from the display's system font by adding the key's height
 * delta and setting bold or normal style. A font that is missing or already disposed is rebuilt,
 * and each new font is disposed together with its display.
 */
package app.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Creates each dialog font once, from the display's system font, and disposes it with the display.
 */
public final class FontRegistry {

    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

    private FontRegistry() {
    }

    /**
     * synchronized keeps two callers from both creating a font for the same key.
     */
    public static synchronized Font get(FontKey key, Display display) {
        Font font = FONTS.get(key);
        if (font == null || font.isDisposed()) {
            FontData[] data = display.getSystemFont().getFontData();
            for (FontData d : data) {
                d.setHeight(d.getHeight() + key.heightDelta);
                d.setStyle(key.bold ? SWT.BOLD : SWT.NORMAL);
            }
            font = new Font(display, data);
            FONTS.put(key, font);
            Font created = font;
            display.disposeExec(created::dispose);
        }
        return font;
    }
}

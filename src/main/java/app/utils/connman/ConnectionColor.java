package app.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colour tag of a connection item; the SWT colour is made on first use and again after
 * {@link #reset()}.
 */
public class ConnectionColor {

    private final ConnectionItem item;
    private Color color;

    ConnectionColor(ConnectionItem item) {
        this.item = item;
    }

    /** The colour, or null when the item has none. */
    public Color getColor() {
        Integer rgb = item.getColor();
        if (rgb == null) {
            return null;
        }
        if (color == null) {
            // The int holds 0xRRGGBB, so 0x336699 gives (51, 102, 153); a new item colour shows
            // only after reset.
            color = new Color(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
        }
        return color;
    }

    public void reset() {
        color = null;
    }
}

/*
 * Holds an image with a width and height fixed at construction; the getters return them as given,
 * with no check against the image's own bounds.
 */
package t3.utils.tabs;

import org.eclipse.swt.graphics.Image;

class TabIcon {
    private final Image icon;
    private final int iconWidth, iconHeight;

    public TabIcon(Image icon, int iconWidth, int iconHeight) {
        this.icon = icon;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    public Image getIcon() {
        return icon;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }
}

package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageLoader;
import t3.utils.gui.theming.ThemeManager;

/** Resolves icon names to image paths in the current theme's icon folder, and to cached images. */
public final class IconPaths {

    private IconPaths() {
    }

    public static String getPath(IconNames name) {
        // The folder must end with a separator, since the name is appended directly. The folder is
        // read on every call, so a theme change affects later lookups.
        return ThemeManager.CURRENT.getIconFolder() + name.name() + ".png";
    }

    public static Image getImage(IconNames name) {
        return ImageLoader.loadImage(getPath(name));
    }

    /** An uncached image belongs to the caller, who must dispose it. */
    public static Image getIcon(IconNames name, boolean cache) {
        return ImageLoader.loadImage(getPath(name), cache);
    }
}

/*
 * Hands out the images of common commands, each looked up by its icon name through IconPaths.
 */
package t3.utils.swt;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

/** Images of common commands. */
public final class ImageResources {

    private ImageResources() {
    }

    public static Image getEditIcon() {
        return IconPaths.getImage(IconNames.Edit);
    }
}

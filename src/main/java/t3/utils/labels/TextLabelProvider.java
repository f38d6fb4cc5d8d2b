package t3.utils.labels;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * The label parts of a viewer element; a null answer lets the viewer use its default.
 */
public interface TextLabelProvider {

    /**
     * The only required part. The others default to null, which leaves the viewer's default.
     */
    String getText(Object element);

    default Image getImage(Object element) {
        return null;
    }

    default Font getFont(Object element) {
        return null;
    }

    default String getToolTipText(Object element) {
        return null;
    }

    default Color getBackground(Object element) {
        return null;
    }

    default Color getForeground(Object element) {
        return null;
    }
}

package app.utils.connman;

import org.eclipse.swt.graphics.Color;

/**
 * Chooses the text colour of an item of the connection manager tree.
 */
@FunctionalInterface
public interface ColorProvider {

    /**
     * Receives the colour the item would use otherwise, and may return it unchanged.
     */
    Color colorFor(Object element, Color defaultColor);
}

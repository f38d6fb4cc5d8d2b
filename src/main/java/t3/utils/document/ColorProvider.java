package t3.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * Attribute of a document that gives the colour its row is shown in.
 */
@FunctionalInterface
public interface ColorProvider {

    Color getColor();
}

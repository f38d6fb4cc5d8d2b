/*
 * Gives tree label providers a static lookup of a field type's icon through the shared
 * TreeTypeIcons cache, returning null for unmapped types.
 */
package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.document.FieldType;

public abstract class TreeTypeLabelProvider extends ColumnLabelProvider {

    public static Image getTypeImage(FieldType type) {
        return TreeTypeIcons.getInstance().getImage(type);
    }

}

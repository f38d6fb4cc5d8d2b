/*
 * Supplies the name column's cells: the item's name as text, an icon built from the item's color
 * label with overlays on top, and a foreground color the panel may replace. The panel passes
 * itself in, and each call reads the panel's image key provider and color provider, so changes to
 * either show on the next refresh.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

/**
 * label provider for connection cells.
 */
class ConnectionLabelProvider
    extends ColumnLabelProvider
{

    /**
     * container.
     */
    final ConnectionTreePanel panel;

    /**
     * ctor.
     */
    ConnectionLabelProvider(final ConnectionTreePanel panel)
    {
        this.panel = panel;
    }

    /**
     * Add image.
     */
    @Override
    public Image getImage(Object element)
    {
        if (element instanceof ConnectionItem) {
            ConnectionItem connectionItem = (ConnectionItem)element;
            Color color = connectionItem.getColorLabel().getColor();
            String type;
            // With no label color, the base image type is picked by group status; with a color,
            // type is passed as null.
            if (color == null)
            {
                type = connectionItem.isGroup() ? "connection_group" : "connection_item";
            } else {
                type = null;
            }

            // create base image
            Image image = ImageLoader.create(color, 20, 16, type);
            
            // get overlay image
            String key = null;
            // The image key provider is optional; if it is unset or returns null, no extra overlay
            // is added.
            if (panel.imageKeyProvider != null)
            {
                key = panel.imageKeyProvider.keyFor(element);
            }
            if (key != null){
                image = ImageLoader.overlay(image, key);
            }

            // add overlay icon.
            if (connectionItem.isGroup()) {
                // The group or server icon is applied last, after any provider overlay.
                return ImageLoader.overlay(image,
                   IconPaths.getPath(IconNames.ConnectionManagerTreeGroup));
            } else {
                return ImageLoader.overlay(image,
                   IconPaths.getPath(IconNames.ConnectionManagerTreeServer));
            }
        }
        return super.getImage(element);
    }

    /** {@inheritDoc} */
    @Override
    public String getText(Object element)
    {
        if (element == null || !(element instanceof ConnectionItem))
            return "";

        return ((ConnectionItem)element).getName();
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeground(Object element)
    {
        // Starts from the default foreground; the panel keeps it unless a color provider is set.
        Color foreground = super.getForeground(element);

        return panel.colorFor(element, foreground);
    }
}

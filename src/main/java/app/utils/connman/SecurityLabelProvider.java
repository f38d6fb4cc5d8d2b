/*
 * Fills the security column: an auth icon for items that require a login, the security text for
 * non-group items, and a foreground chosen through the panel's color provider.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

/**
 * label provider for security cells.
 */
class SecurityLabelProvider 
    extends ColumnLabelProvider
{

    /**
     * container.
     */
    final ConnectionTreePanel panel;
    
    /**
     * ctor.
     */
    SecurityLabelProvider(final ConnectionTreePanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public Image getImage(Object element)
    {
        if (element != null) {
            if (element instanceof ConnectionItem){
                // Only items needing a login get the auth icon; null, other elements and items
                // without a login use the default image.
                if (((ConnectionItem)element).requiresLogin())
                    return IconPaths.getImage(IconNames.UserAuth);
                else
                    return super.getImage(element);
            } else {
                return super.getImage(element);
            }
        } else {
            return super.getImage(element);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getText(Object element)
    {
        if (element == null || !(element instanceof ConnectionItem))
            return "";

        ConnectionItem item = (ConnectionItem)element;

        // Groups show empty text, as the comparator also sorts groups by an empty security string.
        return (item.isGroup() ? "" : item.getSecurityText());
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeground(Object element)
    {
        // The panel keeps this default unless a color provider is set.
        Color foreground = super.getForeground(element);

        return panel.colorFor(element, foreground);
    }
}

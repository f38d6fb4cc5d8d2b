/*
 * Fills the server column: non-group items show their server text, while groups and other elements
 * show empty text, and the foreground goes through the panel's color provider.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * label provider for server cells.
 */
class ServerLabelProvider 
    extends ColumnLabelProvider
{

    /**
     * container.
     */
    final ConnectionTreePanel panel;
    
    /**
     * ctor.
     */
    ServerLabelProvider(final ConnectionTreePanel panel)
    {
        this.panel = panel;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getText(Object element)
    {
        if (element == null || !(element instanceof ConnectionItem))
            return "";

        ConnectionItem item = (ConnectionItem)element;
        // The false argument is the same one the comparator's SERVER sort uses, so the shown text
        // and the sort order agree.
        return (item.isGroup() ? "" : item.getServerText(false));
    }
    
    /** {@inheritDoc} */
    @Override
    public Color getForeground(Object element)
    {
        Color foreground = super.getForeground(element);

        return panel.colorFor(element, foreground);
    }
}

/*
 * Fills the last-accessed column: non-group items show their last-accessed text, while groups and
 * any other element show empty text. The foreground goes through the panel's color provider.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * label provider for last-accessed cells.
 */
class LastAccessedLabelProvider 
    extends ColumnLabelProvider
{

    /**
     * container.
     */
    final ConnectionTreePanel panel;
    
    /**
     * ctor.
     */
    LastAccessedLabelProvider(final ConnectionTreePanel panel)
    {
        this.panel = panel;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getText(Object element)
    {
        if (!(element instanceof ConnectionItem))
            return "";
        
        ConnectionItem item = (ConnectionItem)element;
        // Groups show no time, which matches the comparator treating two groups as equal for this
        // key.
        return (item.isGroup() ? "" : item.getLastAccessedText());
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeground(Object element)
    {
        Color foreground = super.getForeground(element);

        return panel.colorFor(element, foreground);
    }
}

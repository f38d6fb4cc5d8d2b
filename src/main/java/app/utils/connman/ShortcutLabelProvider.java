/*
 * Fills the shortcut column, which exists only when the panel enables it: non-group items show
 * their shortcut text, and groups and other elements show empty text.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * label provider for shortcuts cells.
 */
class ShortcutLabelProvider
    extends ColumnLabelProvider
{

    /**
     * container.
     */
   final ConnectionTreePanel panel;

    /**
     * ctor.
     */
   ShortcutLabelProvider(final ConnectionTreePanel panel)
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
    	// Groups stay blank, matching the empty string the comparator uses for groups under this
    	// key.
    	return (item.isGroup() ? "" : item.getShortcutText());
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeground(Object element)
    {
        Color foreground = super.getForeground(element);

        return panel.colorFor(element, foreground);
    }
}

package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * selection changed notification.
 */
class ColumnSortListener
    extends SelectionAdapter
{

    /**
     * key to be sorted.
     */
    final SortKey sortKey;

    /**
     * container column.
     */
    final TreeColumn column;
    
    /**
     * container panel.
     */
    final ConnectionTreePanel panel;

    /**
     * ctor. initialize internals.
     */
    ColumnSortListener(final ConnectionTreePanel panel, final SortKey sortKey, final TreeColumn column)
    {
        this.panel = panel;
        this.sortKey = sortKey;
        this.column = column;
    }

    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // toggle direction and key.
        panel.comparator.setSortKey(sortKey);
        
        // show sort state on the tree.
        panel.tree.setSortColumn(column);
        // Read after setSortKey so the header arrow matches the new state. Clicking the same
        // column again reverses the direction; a new column starts Up.
        panel.tree.setSortDirection(panel.comparator.getSortDirection());
        
        // refresh view.
        panel.viewer.refresh();
        
        // save settings.
        panel.saveSortState();
    }
}

package app.utils.connman;

import com.google.common.base.Strings;

import java.time.Instant;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.swt.AsyncUtils;

/**
 * Comparator.
 * 
 * Sorts connections, groups before non-groups, by the selected sort key
 * and sort direction. Before a direction is set, items keep their list order.
 * 
 * Comparator does not notify or alter the columns or associated visuals.
 */
public class ConnectionComparator
    extends ViewerComparator
{
    /**
     * sort field.
     */
    SortKey sortKey = SortKey.NAME;

    /**
     * sort direction.
     * 0 until a direction is set.
     */
    int sortDirection = 0;
    
    /**
     * container.
     */
    final ConnectionTreePanel panel;

    /**
     * default ctor.
     */
    public ConnectionComparator(final ConnectionTreePanel panel)
    {
        this.panel = panel;
    }

    /**
     * get current sort direction.
     * 0 means undefined.
     * @return sort direction, or 0 (undefined).
     */
    public int getSortDirection()
    {
        return sortDirection;
    }
    
    /**
     * Set a new sort key and sort direction.
     * Key is only changed if it is not the previous key, otherwise direction is switched.
     * A new key starts with Up. Switch goes between Up and Down after that.
     * @param key  non-null sort key.
     */
    public void setSortKey(final SortKey key)
    {
        if (key == sortKey)
            sortDirection = AsyncUtils.toSwtStyle(AsyncUtils.opposite(AsyncUtils.toSwtStyle(sortDirection)));
        else {
            sortKey = key;
            sortDirection = AsyncUtils.toSwtStyle(SWT.UP);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int compare(Viewer viewer, Object o1, Object o2)
    {
        // Every element the viewer sorts must be a ConnectionItem; anything else throws
        // ClassCastException.
        ConnectionItem c1 = (ConnectionItem) o1;
        ConnectionItem c2 = (ConnectionItem) o2;
        
        int rc = 0;
        String lhsText;
        String rhsText;
        Instant lhsTime;
        Instant rhsTime;
        
        // no direction set yet: items keep their order.
        if (sortDirection == 0)
            return 0;
        
        // groups before non-groups.
        if (c1.isGroup() && !c2.isGroup()) {
            // Returned before the direction is applied, so groups stay above connections in both
            // Up and Down.
            return -1;
        }
        
        // non-groups after groups.
        if (!c1.isGroup() && c2.isGroup()) {
            return 1;
        }
        
        // direct compare/direction.
        switch(sortKey) {
            
            case NAME:
                // A null name sorts as an empty string.
                lhsText = Strings.nullToEmpty(c1.getName());
                rhsText = Strings.nullToEmpty(c2.getName());
                break;

            case SERVER:
                // Groups contribute "", so two groups compare equal under SERVER, SECURITY and
                // QUICK_CONNECT_SHORTCUT. After the checks above, a group is only ever compared
                // with another group here.
                lhsText = Strings.nullToEmpty((c1.isGroup() ? "" : c1.getServerText(false)));
                rhsText = Strings.nullToEmpty((c2.isGroup() ? "" : c2.getServerText(false)));
                break;

            case SECURITY:
                lhsText = Strings.nullToEmpty((c1.isGroup() ? "" : c1.getSecurityText()));
                rhsText = Strings.nullToEmpty((c2.isGroup() ? "" : c2.getSecurityText()));
                break;

            case LAST_ACCESSED:
                
                // if both are groups. Same.
                if (c1.isGroup() && c2.isGroup())
                    return 0;
                
                // no groups here.
                lhsTime = c1.getLastAccessed();
                rhsTime = c2.getLastAccessed();
                if ((lhsTime == null) && (rhsTime == null)) {
                    return 0;
                } else if (lhsTime == null) {
                    // These returns come before the direction flip. For example, a present time
                    // compared with null gives -1 under both Up and Down.
                    return 1;
                } else if (rhsTime == null) {
                    return -1;
                }
                
                // unlike a string sort, missing times stay last in both directions.
                rc = lhsTime.compareTo(rhsTime);
                if (sortDirection == AsyncUtils.toSwtStyle(SWT.DOWN))
                {
                    // Down reverses only the order of two present times.
                    rc = -rc;
                }
                
                return rc;
            case QUICK_CONNECT_SHORTCUT:
            	lhsText = Strings.nullToEmpty((c1.isGroup() ? "" : c1.getShortcutText()));
                rhsText = Strings.nullToEmpty((c2.isGroup() ? "" : c2.getShortcutText()));
            	break;

            default:
                // No current SortKey reaches this branch; if one did, all items would compare
                // equal.
                lhsText = "";
                rhsText = "";
        }
            
        // case-insensitive string compare.
        rc = lhsText.toLowerCase().compareTo(rhsText.toLowerCase());
            
        // sort dir.
        if (sortDirection == AsyncUtils.toSwtStyle(SWT.DOWN))
            rc = -rc;
        // Down negates the case-insensitive result. For example, "alpha" against "Beta" gives a
        // negative value under Up and a positive one under Down.
        return rc;
    }
}

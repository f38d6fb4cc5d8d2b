package mongo.utils;

import java.util.List;

/**
 * Reordering of list items.
 */
public final class ListUtils
{
    private ListUtils()
    {
    }

    /**
     * Moves the items, in their order, to just before the anchor; an anchor among the moved
     * items, or missing, leaves the list unchanged.
     */
    public static <T> void moveBefore( List<T> list, List<T> items, T anchor )
    {
        move( list, items, anchor, 0 );
    }

    /**
     * Moves the items, in their order, to just after the anchor.
     */
    public static <T> void moveAfter( List<T> list, List<T> items, T anchor )
    {
        move( list, items, anchor, 1 );
    }

    private static <T> void move( List<T> list, List<T> items, T anchor, int offset )
    {
        // An anchor among the items would be removed with them, and indexOf would then give -1.
        if ( items.contains( anchor ) || !list.contains( anchor ) )
        {
            return;
        }
        // Every occurrence of each item is removed, duplicates included.
        list.removeAll( items );
        // The index is taken after removal because removed items before the anchor shift it left:
        // [a,b,c,d], moving [a] before c gives [b,a,c,d]. Items not in the list are inserted too.
        list.addAll( list.indexOf( anchor ) + offset, items );
    }
}

package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;

/**
 * Sort state of a table column; Natural means the table's own default order.
 */
public enum SortDirection
{
    /**
     * SWT.NONE shows no arrow in the header.
     */
    Natural( SWT.NONE ),
    Ascending( SWT.UP ),
    Descending( SWT.DOWN );

    private final int swtDirection;

    SortDirection( int swtDirection )
    {
        this.swtDirection = swtDirection;
    }

    public String getName()
    {
        return name();
    }

    /**
     * Unknown or null names give Natural.
     */
    public static SortDirection fromName( String name )
    {
        for ( SortDirection direction : values() )
        {
            // Names match exactly and are case-sensitive; a null name never matches.
            if ( direction.name().equals( name ) )
            {
                return direction;
            }
        }
        return Natural;
    }

    /**
     * The arrow to show in the column header (SWT.UP, SWT.DOWN or SWT.NONE).
     */
    public int getSwtSortDirectionCorrected()
    {
        return swtDirection;
    }
}

/*
 * Lays out 31 toggle items for days 1 to 31 in a grid of seven equal columns, each made by
 * `ToolItemFactory` and tagged with its day number as text under "PatternKey". Every toggle runs
 * the same callback, and `getDayItems` exposes the items in day order.
 */
package t3.f.task;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toggles for the days 1 to 31 of a month, seven to a row; each item stores its day under
 * "PatternKey".
 */
class MonthDayBar extends Composite
{
    private final List<ToolItem> dayItems = new ArrayList<>();

    MonthDayBar( Composite parent, int style, Runnable onDayItemAction )
    {
        super( parent, style );
        setLayoutData( new GridData( SWT.LEFT, SWT.FILL, false, false ) );
        // Equal-width columns keep the one- and two-digit day numbers aligned.
        GridLayout layout = new GridLayout( 7, true );
        layout.horizontalSpacing = 4;
        layout.verticalSpacing = 4;
        setLayout( layout );
        for ( int day = 1; day <= 31; day++ )
        {
            ToolItem item = ToolItemFactory.createToolItem( this, String.valueOf( day ), false, onDayItemAction );
            item.setData( "PatternKey", String.valueOf( day ) );
            dayItems.add( item );
        }
    }

    List<ToolItem> getDayItems()
    {
        // The live list is returned, in day order from 1 to 31.
        return dayItems;
    }
}

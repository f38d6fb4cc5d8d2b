package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A click on a sortable column header moves it to its next direction and sorts by it.
 */
class ColumnSortListener extends SelectionAdapter
{
    final LocalTasksTab tab;
    final TableColumn column;

    ColumnSortListener( LocalTasksTab tab, TableColumn column )
    {
        this.tab = tab;
        this.column = column;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {
        // The direction changes first, so the sort uses the column's new direction.
        tab.toggleSortDirection( column );
        tab.sortByColumn( column );
    }
}

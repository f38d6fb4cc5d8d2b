package t3.f.task;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Rows of the tasks table: the tab's task list, in list order.
 */
class TaskContentProvider implements IStructuredContentProvider
{
    final LocalTasksTab tab;

    TaskContentProvider( LocalTasksTab tab )
    {
        this.tab = tab;
    }

    @Override
    public Object[] getElements( Object input )
    {
        // The input must be a List; any other input throws ClassCastException.
        return ((List) input).toArray();
    }
}

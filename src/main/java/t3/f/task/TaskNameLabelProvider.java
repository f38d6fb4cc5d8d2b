/*
 * Shows each task's name as text in the name column.
 */
package t3.f.task;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.task.Task;

/**
 * Task name column.
 */
class TaskNameLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText( Object element )
    {
        return ((Task) element).getName();
    }
}

/*
 * Shows the description of each task's type in the type column.
 */
package t3.f.task;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.task.Task;

/**
 * Task type column.
 */
class TaskTypeLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText( Object element )
    {
        return ((Task) element).getTaskType().getDescription();
    }
}

/*
 * Chooses the status column's icon and tooltip for a task by checks made in a fixed order. Trial
 * availability comes first, then whether the tab's map marks the task's connections as present,
 * then whether the task has a schedule. Both methods apply the same order, so icon and tooltip
 * always agree.
 */
package t3.f.task;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.task.Task;

/**
 * Status column icon and tooltip: not licensed, missing connections, scheduled or not scheduled.
 */
class TaskStatusLabelProvider extends ColumnLabelProvider
{
    final LocalTasksTab tab;

    TaskStatusLabelProvider( LocalTasksTab tab )
    {
        this.tab = tab;
    }

    @Override
    public String getText( Object element )
    {
        // The column shows only an icon, so no text is returned.
        return null;
    }

    @Override
    public Image getImage( Object element )
    {
        Task task = (Task) element;
        if ( !task.isUsableWithTrial() )
        {
            return LocalTasksTab.lockIcon;
        }
        // The map is keyed by the task's hash code; only an entry of TRUE counts as present, so a
        // missing or false entry shows the broken link.
        if ( !Boolean.TRUE.equals( tab.taskHashes.get( task.hashCode() ) ) )
        {
            return LocalTasksTab.linkBreakIcon;
        }
        return task.getSchedule() != null ? LocalTasksTab.enabledIcon : LocalTasksTab.disabledIcon;
    }

    @Override
    public String getToolTipText( Object element )
    {
        Task task = (Task) element;
        if ( !task.isUsableWithTrial() )
        {
            return "This task type is not available with your license";
        }
        if ( !Boolean.TRUE.equals( tab.taskHashes.get( task.hashCode() ) ) )
        {
            return "One or more of the saved connections no longer exist";
        }
        return task.getSchedule() != null ? "Scheduled" : "Not scheduled";
    }
}

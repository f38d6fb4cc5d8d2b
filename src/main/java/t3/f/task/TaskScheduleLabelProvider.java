package t3.f.task;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.task.Schedule;
import t3.task.Task;

/**
 * Schedule column: the schedule with its zone, or nothing for an unscheduled task.
 */
class TaskScheduleLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText( Object element )
    {
        Schedule schedule = ((Task) element).getSchedule();
        // getSchedule() is null for an unscheduled task, the same test the status column uses.
        return schedule == null ? "" : schedule.getDisplayText();
    }
}

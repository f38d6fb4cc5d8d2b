/*
 * Runs saved tasks whose schedules match a whole minute, from a background thread that wakes about
 * once a minute until stop is called. Each due minute is handed to runTasksAt on the UI thread,
 * which queues the execute calls of the matching, ready tasks there. scheduleTasks is the
 * interactive side: it checks the chosen tasks, shows a schedule dialog and saves a copy of the
 * result into them.
 */
package t3.task;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.f.task.ScheduleDialog;
import mongo.utils.Feature;
import mongo.utils.InsertionMode;
import mongo.utils.NamedThread;
import t3.utils.analytics.UsageLogger;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.timer.TimerUtil;

public class TaskScheduler
{
    public static TaskScheduler instance = new TaskScheduler();

    private NamedThread thread;
    /**
     * Starts with no permits; stop releases one, which makes the run loop's tryAcquire succeed and
     * ends the loop.
     */
    private Semaphore stopSignal;

    private TaskScheduler()
    {
        this.stopSignal = new Semaphore( 0 );
    }

    public void start()
    {
        this.thread = new NamedThread( this::run, "TaskScheduler" );
        this.thread.start();
    }

    private void run()
    {
        Logger.debug( "task scheduler starts" );
        // Starting one minute back makes the first pass run the current minute; e.g. at 10:03:20
        // nextTick is 10:02, so the 10:03 tick runs at once.
        Instant nextTick = Instant.now().truncatedTo( ChronoUnit.MINUTES ).minus(1, ChronoUnit.MINUTES);

        try
        {
            long timeoutInSeconds = 0;
            // tryAcquire waits up to timeoutInSeconds for the stop permit, and zero means no wait
            // on the first pass.
            while ( !this.stopSignal.tryAcquire(timeoutInSeconds, TimeUnit.SECONDS))
            {
                Instant tick = Instant.now().truncatedTo(ChronoUnit.SECONDS);
                Instant currentTick = tick.truncatedTo(ChronoUnit.MINUTES);

                // Woken before the next minute boundary, or the clock went back: check again in a
                // minute without running anything.
                if (currentTick.isBefore(nextTick))
                {
                    timeoutInSeconds = 60L;
                } else {
                    // Each whole minute since the last handled one gets its own tick; e.g.
                    // nextTick 10:00 and currentTick 10:03 run 10:01, 10:02 and 10:03.
                    long timeDifferenceInMinutes = Duration.between(nextTick, currentTick).toMinutes();
                    for (int index = 0; index < timeDifferenceInMinutes; index++)
                    {
                        final Instant scheduledTick = nextTick.plus(index + 1, ChronoUnit.MINUTES);
                        try
                        {
                            // syncExec blocks until runTasksAt finishes on the UI thread, so ticks
                            // are handled in order.
                            AppWindow.getInstance().getShell().getDisplay().syncExec(() -> {
                                runTasksAt(scheduledTick);
                            });
                        }
                        catch (SWTException e)
                        {
                            // A disposed display or widget means the window is gone; turning it
                            // into InterruptedException ends the loop quietly through the catch
                            // below.
                            if (e.code == SWT.ERROR_DEVICE_DISPOSED || e.code == SWT.ERROR_WIDGET_DISPOSED)
                            {
                                throw new InterruptedException(e.getMessage());
                            }
                            throw e;
                        }
                    }
                    nextTick = currentTick;
                    // Sleeps until the next minute boundary; e.g. tick 10:03:15 gives 60 - 15 = 45
                    // seconds.
                    timeoutInSeconds = 60L - Duration.between(currentTick, tick).getSeconds();
                }
            }
        }
        catch ( InterruptedException e )
        {
            // do nothing
        }
        Logger.debug( "task scheduler stops" );
    }

    public void stop()
    {
        this.stopSignal.release();
    }

    /**
     * Only queues execution: task.execute runs later on the UI thread, so the usage log entry is
     * written before the task has run.
     */
    private void runTasksAt( Instant tick )
    {
        if ( !InsertionMode.hasFeature( Feature.TASK_SCHEDULING) )
        {
            return;
        }

        List<Task> tasks = TaskManager.getInstance().getTasks();
        for ( Task task : tasks )
        {
            Schedule schedule = task.getSchedule();
            if ( schedule == null || !schedule.matches( tick ) )
            {
                continue;
            }

            // Uses the trial-aware check, meaning the license check in isUsableWithTrial plus
            // hasConnections.
            if ( !task.isReadyWithTrial() )
            {
                continue;
            }

            Logger.info("executing task {} at tick {} UTC matching schedule \"{}\"",
                task.getName(), TimerUtil.formatTick(tick), schedule);
            try
            {
                AppWindow.getInstance().getShell().getDisplay().asyncExec( () -> {
                    task.execute(tick);
                } );
            }
            catch ( SWTException e )
            {
                // Once the display is disposed, the remaining tasks for this tick are skipped.
                if (e.code == SWT.ERROR_DEVICE_DISPOSED)
                {
                    return;
                }
                throw e;
            }
            UsageLogger.INSTANCE.logTaskExecuted(task.getTaskType(), true);
        }
    }

    public void scheduleTask( Task task, Shell shell )
    {
        scheduleTasks( Collections.singletonList( task ), shell );
    }

    /**
     * Any failed check aborts the whole batch: a missing feature, no tasks, one unusable task
     * (silently), or one task with problems (after a warning naming it).
     */
    public void scheduleTasks( List<Task> tasks, Shell shell )
    {
        if ( !InsertionMode.checkFeature( shell, Feature.TASK_SCHEDULING ) )
        {
            return;
        }

        if ( tasks.isEmpty() )
        {
            return;
        }

        for ( Task task : tasks )
        {
            if ( !task.isUsable() )
            {
                return;
            }
        }

        List<String> taskTypes = new ArrayList<>();

        for ( Task task : tasks )
        {
            List problems = task.getProblems();
            if ( problems != null && !problems.isEmpty() )
            {
                Dialogs.showWarning(
                        shell,
                        String.format(
                                "Task '%s' cannot be scheduled", task.getName() ),
                        String.join(
                                "\n\n", problems ) );

                return;
            }

            taskTypes.add( task.getTaskType().getDescription() );
        }

        if ( !taskTypes.isEmpty() )
        {
            UsageLogger.INSTANCE.logTaskSchedulerOpened( taskTypes );
        }

        // Tasks are looked up by name, and an unscheduled task contributes null; duplicate
        // schedules collapse through the schedules' equals.
        List<Schedule> existingSchedules = tasks.stream()
            .map( t -> TaskManager.getInstance().getScheduleForTask( t.getName() ) )
            .distinct()
            .collect( Collectors.toList() );

        // a schedule is only preselected when all tasks share the same one
        Schedule initialSchedule = existingSchedules.size() == 1
            ? existingSchedules.get( 0 )
            : null;

        ScheduleDialog dialog = new ScheduleDialog( shell, initialSchedule );

        if ( dialog.open() == Window.OK )
        {
            Schedule schedule = dialog.getSchedule();

            for ( Task task : tasks )
            {
                // Permission is asked only for tasks that had no schedule yet; a refusal stops the
                // loop, leaving earlier tasks already saved with the new schedule.
                if ( TaskManager.getInstance().getScheduleForTask( task.getName() ) == null &&
                    !task.hasSchedulingPermission( shell ) )
                {
                    return;
                }

                task.setSchedule( schedule.copy() );
                TaskManager.getInstance().saveTask( task, () -> {},
                		(e) -> {Dialogs.showError(shell, "Failed to save task", e);} );
            }

            if ( !taskTypes.isEmpty() )
            {
                UsageLogger.INSTANCE.logTaskScheduled( taskTypes, schedule.getDetails() );
            }
        }
    }
}

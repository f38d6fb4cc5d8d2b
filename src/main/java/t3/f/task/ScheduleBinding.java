/*
 * Two-way link between one editor page's widgets and a schedule.
 */
package t3.f.task;

abstract class ScheduleBinding {
    abstract t3.task.Schedule toSchedule();
    abstract void applyTo(t3.task.Schedule schedule);
}

/*
 * Converts between the one-off page's date and time widgets and a one-off schedule, in both
 * directions. The new schedule keeps the zone of the dialog's current schedule.
 */
package t3.f.task;

import org.eclipse.swt.widgets.DateTime;

class OnceBinding extends ScheduleBinding {

    final DateTime date;
    final DateTime time;
    final ScheduleDialog editor;

    OnceBinding(ScheduleDialog editor, DateTime date, DateTime time) {
        this.editor = editor;
        this.date = date;
        this.time = time;
    }

    @Override
    t3.task.Schedule toSchedule() {
        // SWT date widgets count months from 0, so January reads as 0 here and is stored as 1.
        // applyTo subtracts the 1 again.
        return new t3.task.OnceSchedule(
            editor.schedule.getZone(),
            date.getYear(),
            date.getMonth() + 1,
            date.getDay(),
            time.getHours(),
            time.getMinutes()
        );
    }

    @Override
    void applyTo(t3.task.Schedule existingSchedule) {
        t3.task.OnceSchedule once = (t3.task.OnceSchedule)existingSchedule;
        date.setDate(once.getYear(), once.getMonth() - 1, once.getDay());
        time.setTime(once.getHour(), once.getMinute(), 0);
        editor.updateSummary();
        editor.showPage.accept(0);
    }
}

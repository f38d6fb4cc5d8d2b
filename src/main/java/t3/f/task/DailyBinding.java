/*
 * Converts between the daily page's time widget and a recurring schedule whose month-day pattern
 * is "*" and whose weekday pattern is empty, in both directions. When loading, it also shows the
 * zone abbreviation beside the time.
 */
package t3.f.task;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

class DailyBinding extends ScheduleBinding {

    final DateTime time;
    final Label label;
    final ScheduleDialog editor;

    DailyBinding(ScheduleDialog editor, DateTime time, Label label) {
        this.editor = editor;
        this.time = time;
        this.label = label;
    }

    @Override
    t3.task.Schedule toSchedule() {
        // Hour and minute are zero-padded to two digits, so 7:05 becomes "07" and "05". The zone
        // comes from the dialog's current schedule.
        return new t3.task.RecurringSchedule(
            editor.schedule.getZone(),
            "*",
            "",
            String.format("%02d", time.getHours()),
            String.format("%02d", time.getMinutes())
        );
    }

    @Override
    void applyTo(t3.task.Schedule schedule) {
        t3.task.RecurringSchedule recurringSchedule = (t3.task.RecurringSchedule)schedule;
        time.setTime(Integer.parseInt(recurringSchedule.getHour().getValue()), Integer.parseInt(recurringSchedule.getMinute().getValue()), 0);
        label.setText(schedule.getZoneAbbreviation());
        // Page 1 is the daily panel, the second entry added to the type combo.
        editor.showPage.accept(1);
    }
}

/*
 * Links the recurring page's month-day and weekday toolbars and its time widget to a recurring
 * schedule. toSchedule turns the selected toolbar items into comma-separated pattern keys plus a
 * zero-padded hour and minute. applyTo reverses this: it selects each item whose key appears in
 * the schedule, then sets the time and the zone label, and switches to page 2.
 */
package t3.f.task;

import java.util.stream.Collectors;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class RecurringBinding extends ScheduleBinding {

    final DateTime time;
    final Label label;
    final ScheduleDialog editor;

    RecurringBinding(ScheduleDialog editor, DateTime time, Label label) {
        this.editor = editor;
        this.time = time;
        this.label = label;
    }

    @Override
    t3.task.Schedule toSchedule() {
        // Each selected item contributes its "PatternKey" data string, in toolbar order. With
        // nothing selected, the pattern is an empty string.
        String monthDayPattern = editor.monthDayPicker.getDayItems()
                                                      .stream()
                                                      .filter(ToolItem::getSelection)
                                                      .map(item -> (String)item.getData("PatternKey"))
                                                      .collect(Collectors.joining(","));
        String weekdayPattern = editor.weekdayPicker.getDayItems()
                                                    .stream()
                                                    .filter(ToolItem::getSelection)
                                                    .map(item -> (String)item.getData("PatternKey"))
                                                    .collect(Collectors.joining(","));
        return new t3.task.RecurringSchedule(
            editor.schedule.getZone(),
            monthDayPattern,
            weekdayPattern,
            String.format("%02d", time.getHours()),
            String.format("%02d", time.getMinutes())
        );
    }

    @Override
    void applyTo(t3.task.Schedule schedule) {
        t3.task.RecurringSchedule recurringSchedule = (t3.task.RecurringSchedule)schedule;
        // Wrapped in commas so that only whole keys match
        String monthDayPatternKeys = "," + recurringSchedule.getMonthDays().getValue() + ",";
        for (ToolItem item : editor.monthDayPicker.getDayItems()) {
            // For a stored value "1,15" the test string is ",1,15,". Key "1" finds ",1,", while
            // key "5" finds no ",5,", so it stays unselected.
            item.setSelection(monthDayPatternKeys.contains("," + item.getData("PatternKey") + ","));
        }
        String weekdayPatternKeys = "," + recurringSchedule.getWeekdays().getValue() + ",";
        for (ToolItem item : editor.weekdayPicker.getDayItems()) {
            item.setSelection(weekdayPatternKeys.contains("," + item.getData("PatternKey") + ","));
        }
        // Hour and minute are parsed as integers, so the stored values must be numeric or parseInt
        // throws NumberFormatException.
        time.setTime(Integer.parseInt(recurringSchedule.getHour().getValue()), Integer.parseInt(recurringSchedule.getMinute().getValue()), 0);
        label.setText(schedule.getZoneAbbreviation());
        editor.showPage.accept(2);
    }
}

/*
 * Tests Schedule types against Europe/Berlin wall-clock times. RecurringSchedule takes a zone,
 * month days, weekdays, hour and minute as strings, and OnceSchedule takes a single date and time.
 * The tests cover their summaries and their round trip through toMap with fromMap and through
 * copy. runsAt turns a Berlin local time into an Instant, since matches works on instants.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class ScheduleTest
{
    private static final ZoneId BERLIN = ZoneId.of( "Europe/Berlin" );

    private static boolean runsAt( Schedule schedule, int year, int month, int day, int hour, int minute )
    {
        return schedule.matches( ZonedDateTime.of( year, month, day, hour, minute, 0, 0, BERLIN ).toInstant() );
    }

    @Test
    void dailyScheduleRunsEveryDayAtItsTimeInItsZone()
    {
        // "*" selects every month day and the empty weekday list adds none.
        Schedule daily = new RecurringSchedule( BERLIN, "*", "", "07", "05" );
        assertTrue( runsAt( daily, 2024, 3, 1, 7, 5 ) );
        assertTrue( runsAt( daily, 2024, 3, 2, 7, 5 ) );
        assertFalse( runsAt( daily, 2024, 3, 1, 7, 6 ) );
        // 07:05 UTC is 08:05 in Berlin in March (UTC+1), so the schedule's zone must be applied.
        assertFalse( daily.matches( ZonedDateTime.of( 2024, 3, 1, 7, 5, 0, 0, ZoneId.of( "UTC" ) ).toInstant() ) );
        assertEquals( "day at 07:05", daily.getSummary() );
    }

    @Test
    void recurringScheduleRunsOnItsMonthDaysOrWeekdays()
    {
        // 2024-03-01 is a Friday, 2024-03-04 a Monday.
        Schedule recurring = new RecurringSchedule( BERLIN, "15", "1", "23", "00" );
        assertTrue( runsAt( recurring, 2024, 3, 4, 23, 0 ) );
        assertTrue( runsAt( recurring, 2024, 3, 15, 23, 0 ) );
        // The 1st is a Friday and not the 15th, so neither list matches.
        assertFalse( runsAt( recurring, 2024, 3, 1, 23, 0 ) );
        assertEquals( "15th day of the month and Monday at 23:00", recurring.getSummary() );
        // With no month days and no weekdays there is nothing to summarize, so the summary is
        // empty.
        assertEquals( "", new RecurringSchedule( BERLIN, "", "", "23", "00" ).getSummary() );
    }

    @Test
    void schedulesSurviveTheirSavedForm()
    {
        Schedule once = new OnceSchedule( BERLIN, 2030, 12, 31, 22, 30 );
        Schedule restored = Schedule.fromMap( once.toMap() );
        assertEquals( once, restored );
        assertTrue( runsAt( restored, 2030, 12, 31, 22, 30 ) );
        // Same date and time one year later does not match, so the year is part of a once
        // schedule.
        assertFalse( runsAt( restored, 2031, 12, 31, 22, 30 ) );
        Schedule recurring = new RecurringSchedule( BERLIN, "1,15", "6,7", "08", "00" );
        // The copy must compare equal, so equals takes both day lists into account.
        assertEquals( recurring, recurring.copy() );
    }
}

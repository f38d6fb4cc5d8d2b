/*
 * Lists three schedule frequencies, each paired with the label that getDisplayValue returns for
 * display.
 */
package t3.task;

public enum ScheduleFrequency
{
    DAILY("Daily"),
    RECURRING("Recurring"),
    ONCE("Once");

    private final String displayValue;

    ScheduleFrequency( String displayValue )
    {
        this.displayValue = displayValue;
    }

    public String getDisplayValue()
    {
        return this.displayValue;
    }
}

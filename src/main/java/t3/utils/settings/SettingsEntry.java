package t3.utils.settings;

/**
 * One named value the user saved in the application settings.
 */
public final class SettingsEntry
{
    private final String name;
    private final String value;

    /**
     * Both values are stored as given, null included; the entry cannot change afterwards.
     */
    public SettingsEntry( String name, String value )
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}

package t3.utils.export;

/**
 * A connection slot of a task tab shown as a {@link ContentPiece}: the chosen connection's name,
 * or a message asking to choose one.
 */
public interface ConnectionInfoProvider extends ContentPiece
{
    String getTaskName();

    /**
     * Name of the chosen saved connection, or null when none is chosen.
     */
    String getConnectionName();

    /**
     * Null while the slot is valid, else what the user must do.
     */
    String getValidationMessage();

    @Override
    default Object getConnection()
    {
        // The connection is identified by its name, so this is null when none is chosen.
        return getConnectionName();
    }

    @Override
    default String getServerName()
    {
        return getConnectionName();
    }

    @Override
    default String getDatabaseName()
    {
        // A slot names a connection only, so the path stops at the server.
        return null;
    }

    @Override
    default String getCollectionName()
    {
        return null;
    }

    @Override
    default String getAdditionalInfo()
    {
        // The validation message shows as the extra label, with none while valid.
        return getValidationMessage();
    }
}

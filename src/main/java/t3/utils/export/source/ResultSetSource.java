package t3.utils.export.source;

import java.util.List;
import java.util.UUID;

import com.mongodb.client.MongoCursor;

/**
 * The documents of a query result as shown in a collection tab, with the find command that
 * produced them.
 */
public class ResultSetSource extends SelectedDocumentsSource implements StatefulSource
{
    private final String command;
    /**
     * False until an export from this source starts; once true, a StatefulSource must not be
     * exported again.
     */
    private boolean started;

    /**
     * @param cursor the open cursor of the query, or null; the shown documents are exported
     */
    public ResultSetSource( String command, List documents, MongoCursor cursor, UUID connectionId, String databaseName,
                            String collectionName )
    {
        super( documents, connectionId, databaseName, collectionName );
        this.command = command;
    }

    @Override
    public void setStarted( boolean started )
    {
        this.started = started;
    }

    @Override
    public boolean isStarted()
    {
        return started;
    }

    @Override
    public String getTitle()
    {
        return "Query result";
    }

    @Override
    public String getTitleDetail()
    {
        // The detail is the command string given to the constructor, returned unchanged.
        return command;
    }
}

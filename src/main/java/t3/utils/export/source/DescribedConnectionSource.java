package t3.utils.export.source;

import java.util.UUID;

/**
 * A connection source that describes itself by server, database and collection.
 */
public abstract class DescribedConnectionSource extends ConnectionSource implements SourceDescriptor
{
    public DescribedConnectionSource( UUID connectionId )
    {
        super( connectionId );
    }

    /**
     * Both delegate, so the descriptor names always equal getDatabaseName and getCollectionName.
     */
    @Override
    public String getDatabaseName2()
    {
        return getDatabaseName();
    }

    @Override
    public String getCollectionName2()
    {
        return getCollectionName();
    }
}

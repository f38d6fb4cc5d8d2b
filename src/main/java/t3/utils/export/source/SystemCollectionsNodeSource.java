/*
 * Exports only the system collections of one database. It reuses DatabaseSource's paths and find
 * queries, with its own child list, labels and saved type.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.MongoConnector;

/**
 * The System Collections folder of a database: all system collections of the specified database.
 */
public class SystemCollectionsNodeSource extends DatabaseSource
{
    public SystemCollectionsNodeSource( UUID connectionId, String databaseName )
    {
        super( connectionId, databaseName );
    }

    @Override
    public String getDisplayName()
    {
        // With summary "Local > shop" this shows "Local > shop > System Collections".
        return getSummary() + " > System Collections";
    }

    @Override
    public String getTitle()
    {
        return "System Collections";
    }

    @Override
    public String getTitleDetail()
    {
        return "All system collections of the specified database";
    }

    @Override
    public String getTypeLabel()
    {
        return "System Collections";
    }

    @Override
    protected List fetchChildren( Connection connection )
    {
        // Keeps exactly the names that Connection.isSystemCollection accepts for this database,
        // without testing the collection type. This is the reverse of the name test that the plain
        // collections folder applies.
        return (List) MongoConnector.getInstance().listCollectionNames( connection, getDatabaseName() ).stream()
            .map( o -> (CollectionInfo) o )
            .filter( p -> Connection.isSystemCollection( getDatabaseName(), p.name ) )
            .collect( Collectors.toList() );
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        // Overwrites the parent's DATABASE type; fromMap reads back the databaseName entry that
        // the parent wrote.
        result.put( "type", ExportSourceType.SYSTEM_COLLECTIONS_NODE.name() );
        return result;
    }

    public static SystemCollectionsNodeSource fromMap( UUID connectionId, Map data )
    {
        return new SystemCollectionsNodeSource( connectionId, (String) data.get( "databaseName" ) );
    }
}

/*
 * Exports the ordinary collections of one database, changing only which collections are listed.
 * Path building and the per-collection find queries come from DatabaseSource; this class overrides
 * the labels, the child list and the saved type.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.MongoConnector;

/**
 * The Collections folder of a database: all collections of the specified database.
 */
public class CollectionsNodeSource extends DatabaseSource
{
    public CollectionsNodeSource( UUID connectionId, String databaseName )
    {
        super( connectionId, databaseName );
    }

    @Override
    public String getDisplayName()
    {
        // With summary "Local > shop" this shows "Local > shop > Collections".
        return getSummary() + " > Collections";
    }

    @Override
    public String getTitle()
    {
        return "Collections";
    }

    @Override
    public String getTitleDetail()
    {
        return "All collections of the specified database";
    }

    @Override
    public String getTypeLabel()
    {
        return "Collections";
    }

    @Override
    protected List fetchChildren( Connection connection )
    {
        // Three kinds of entry are dropped: views, system collections, and any name that
        // Connection.getGridFsBucketName maps to a bucket.
        return (List) MongoConnector.getInstance().listCollectionNames( connection, getDatabaseName() ).stream()
            .map( o -> (CollectionInfo) o )
            .filter( p -> p.type != CollectionType.VIEW && ! Connection.isSystemCollection( getDatabaseName(), p.name ) && Connection.getGridFsBucketName( p.name ) == null )
            .collect( Collectors.toList() );
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        // Overwrites the DATABASE type the parent wrote but keeps its databaseName entry, which is
        // what fromMap reads back to rebuild this class.
        result.put( "type", ExportSourceType.COLLECTIONS_NODE.name() );
        return result;
    }

    public static CollectionsNodeSource fromMap( UUID connectionId, Map data )
    {
        return new CollectionsNodeSource( connectionId, (String) data.get( "databaseName" ) );
    }
}

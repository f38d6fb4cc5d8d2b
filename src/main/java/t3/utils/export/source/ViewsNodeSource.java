/*
 * Exports only the views of one database. Each view is read through the same find query and path
 * that the database export builds for a collection.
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
 * The Views folder of a database: all views of the specified database.
 */
public class ViewsNodeSource extends DatabaseSource
{
    public ViewsNodeSource( UUID connectionId, String databaseName )
    {
        super( connectionId, databaseName );
    }

    @Override
    public String getDisplayName()
    {
        // With summary "Local > shop" this shows "Local > shop > Views".
        return getSummary() + " > Views";
    }

    @Override
    public String getTitle()
    {
        return "Views";
    }

    @Override
    public String getTitleDetail()
    {
        return "All views of the specified database";
    }

    @Override
    public String getTypeLabel()
    {
        return "Views";
    }

    @Override
    protected List fetchChildren( Connection connection )
    {
        // Keeps the entries whose type is VIEW; unlike the other folder sources, names are not
        // tested.
        return (List) MongoConnector.getInstance().listCollectionNames( connection, getDatabaseName() ).stream()
            .map( o -> (CollectionInfo) o )
            .filter( p -> p.type == CollectionType.VIEW )
            .collect( Collectors.toList() );
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        // Overwrites the parent's DATABASE type; fromMap restores the views folder from the
        // databaseName entry that the parent wrote.
        result.put( "type", ExportSourceType.VIEWS_NODE.name() );
        return result;
    }

    public static ViewsNodeSource fromMap( UUID connectionId, Map data )
    {
        return new ViewsNodeSource( connectionId, (String) data.get( "databaseName" ) );
    }
}

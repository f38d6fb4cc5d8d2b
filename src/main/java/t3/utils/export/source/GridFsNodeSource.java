/*
 * Describes an export of every GridFS bucket in one database, building on DatabaseSource with its
 * own labels, saved type and choice of children. fetchChildren lists the database's collections
 * through MongoConnector and keeps only those that belong to a bucket. fromMap restores the source
 * from the connection id and the database name alone.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.MongoConnector;

public class GridFsNodeSource extends DatabaseSource
{
    public GridFsNodeSource( UUID connectionId, String databaseName )
    {
        super( connectionId, databaseName );
    }

    @Override
    public String getSummary()
    {
        String connection = "Not Connected";
        ConnectionConfig connectionConfig = getConnection();
        if ( connectionConfig != null ) {
            // The connection part is the config's toString rather than its display name; with no
            // registered connection it reads "Not Connected > media" for a database "media".
            connection = connectionConfig.toString();
        }
        return connection + " > " + getDatabaseName();
    }

    @Override
    public String getDisplayName()
    {
        return getSummary() + " > GridFS Buckets";
    }

    @Override
    public String getTitle()
    {
        return "GridFS Buckets";
    }

    @Override
    public String getTitleDetail()
    {
        return "All GridFS buckets from the specified database";
    }

    @Override
    public boolean isCollection()
    {
        return false;
    }

    @Override
    protected List fetchChildren( Connection connection )
    {
        return (List) MongoConnector
            .getInstance()
            .listCollectionNames( connection, getDatabaseName() )
            .stream()
            .filter( p -> p.type != CollectionType.VIEW &&
                ! Connection.isSystemCollection( getDatabaseName(), p.name ) &&
                Connection.getGridFsBucketName( p.name ) != null )
            .collect( Collectors.toList() );
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        result.put( "type", ExportSourceType.GRID_FS_NODE.name() );
        return result;
    }

    public static GridFsNodeSource fromMap( UUID connectionId, Map data )
    {
        return new GridFsNodeSource( connectionId, (String) data.get( "databaseName" ) );
    }

    @Override
    public String getTypeLabel()
    {
        return "GridFS Buckets";
    }
}

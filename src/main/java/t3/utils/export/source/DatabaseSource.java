/*
 * Exports every collection of one database that is neither a view nor a system collection, each to
 * its own output under a connection/database/collection path. getDocumentSources asks
 * fetchChildren for the collection list on the target's connection and pairs each name with a find
 * query over that collection. Subclasses override fetchChildren to pick other collections while
 * reusing these paths and queries. toMap and fromMap carry the source through the "databaseName"
 * key.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection;
import mongo.utils.NameValidator;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.input.document.QueryDocumentSource;

/**
 * All collections of one database; views and system collections are left out. Each collection
 * gets its own output, named connection/database/collection.
 */
public class DatabaseSource extends DescribedConnectionSource implements DirectorySource
{
    private final String databaseName;

    public DatabaseSource( UUID connectionId, String databaseName )
    {
        super( connectionId );
        this.databaseName = databaseName;
    }

    @Override
    public String getDatabaseName()
    {
        return databaseName;
    }

    @Override
    public String getSummary()
    {
        return getConnectionName() + " > " + databaseName;
    }

    @Override
    public String getDisplayName()
    {
        return getSummary();
    }

    @Override
    public String getTitle()
    {
        return "Database";
    }

    @Override
    public String getTitleDetail()
    {
        return "All collections of the database";
    }

    @Override
    public String getTypeLabel()
    {
        return "Database";
    }

    @Override
    public boolean isCollection()
    {
        return false;
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        // Both names pass through NameValidator.replaceReservedChars with the package name. The
        // folder stops at the database; each collection's own path below adds a third part.
        return Paths.get( NameValidator.replaceReservedChars( getConnectionName(), packageName ),
                          NameValidator.replaceReservedChars( databaseName, packageName ) );
    }

    /**
     * The collections to export, as entries with a name and a type.
     */
    protected List fetchChildren( Connection connection )
    {
        // Each entry is a CollectionInfo, and the filter casts inside the lambda because the
        // stream is raw.
        return (List) MongoConnector.getInstance().listCollectionNames( connection, databaseName ).stream()
            .filter( p -> ( (CollectionInfo) p ).type != CollectionType.VIEW
                && ! Connection.isSystemCollection( databaseName, ( (CollectionInfo) p ).name ) )
            .collect( Collectors.toList() );
    }

    @Override
    public List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
    {
        List result = new ArrayList();
        // The children are listed on the target's connection when this runs, so a collection
        // created after the source was built is included.
        for ( Object child : fetchChildren( target.getConnection() ) ) {
            String name = ( (CollectionInfo) child ).name;
            // Connection "Local", database "shop" and collection "orders" give Local/shop/orders,
            // joined with the platform's separator.
            String path = Paths.get( NameValidator.replaceReservedChars( getConnectionName(), packageName ),
                                     NameValidator.replaceReservedChars( databaseName, packageName ),
                                     NameValidator.replaceReservedChars( name, packageName ) ).toString();
            // Each output reads its whole collection through a find query on this database; sample
            // and updateSchema are passed straight through.
            result.add( new Pair<>( path, new QueryDocumentSource( target, FindQuery.create( databaseName, name ), sample, updateSchema ) ) );
        }
        return result;
    }

    @Override
    public List getPreview()
    {
        // Always an empty list for a set of collections.
        return new ArrayList();
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        result.put( "type", ExportSourceType.DATABASE.name() );
        result.put( "databaseName", databaseName );
        return result;
    }

    public static DatabaseSource fromMap( UUID connectionId, Map data )
    {
        return new DatabaseSource( connectionId, (String) data.get( "databaseName" ) );
    }

    @Override
    public boolean equals( Object o )
    {
        // Equal only when the parent's fields and the database name both match.
        return super.equals( o ) && Objects.equals( databaseName, ( (DatabaseSource) o ).databaseName );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( super.hashCode(), databaseName );
    }
}

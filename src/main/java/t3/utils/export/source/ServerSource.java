/*
 * Exports a whole connection by splitting it into one database export per database on the server.
 * getDocumentSources lists the databases through the target's MongoClient and concatenates the
 * outputs of a DatabaseSource built for each one. Paths therefore come out as
 * connection/database/collection.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mongo.utils.NameValidator;
import t3.utils.connman.client.ClientConnection;

/**
 * All databases of a connection, apart from the server's own local and config databases.
 */
public class ServerSource extends DescribedConnectionSource implements DirectorySource
{
    /**
     * Only these two names are skipped; every other database, admin included, is exported.
     */
    private static final Set<String> INTERNAL_DATABASES = Set.of( "local", "config" );

    public ServerSource( UUID connectionId )
    {
        super( connectionId );
    }

    @Override
    public String getSummary()
    {
        return getConnectionName();
    }

    @Override
    public String getDisplayName()
    {
        return getConnectionName();
    }

    @Override
    public String getTitle()
    {
        return "Server";
    }

    @Override
    public String getTitleDetail()
    {
        return "All databases of the server";
    }

    @Override
    public String getTypeLabel()
    {
        return "Server";
    }

    @Override
    public boolean isCollection()
    {
        return false;
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        // The output folder is the connection name alone, after reserved characters are replaced.
        return Paths.get( NameValidator.replaceReservedChars( getConnectionName(), packageName ) );
    }

    @Override
    public List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
    {
        List result = new ArrayList();
        // The database list is read from the target's connection when the export runs.
        for ( String db : target.getConnection().getMongoClient().listDatabaseNames() ) {
            if ( ! INTERNAL_DATABASES.contains( db ) ) {
                result.addAll( new DatabaseSource( getConnectionId(), db ).getDocumentSources( target, sample, packageName, fillLimit, updateSchema ) );
            }
        }
        return result;
    }

    @Override
    public List getPreview()
    {
        return new ArrayList();
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        // Replaces the type the parent wrote; nothing else is added, and fromMap needs only the
        // connection id.
        result.put( "type", ExportSourceType.SERVER.name() );
        return result;
    }

    public static ServerSource fromMap( UUID connectionId, Map data )
    {
        return new ServerSource( connectionId );
    }
}

/*
 * Serves as the base of export sources identified only by a connection id, with the database and
 * collection names null unless a subclass overrides them. fromMap parses the id and hands the map
 * to the fromMap of the subclass chosen by the ExportSourceType, while toMap here writes only the
 * id for subclasses to extend with their type and fields. resolveSources turns the pairs of output
 * name and DataSource from getDocumentSources into the list used for an export, applying any
 * replacement filter or projection. Equality and hashing depend on the concrete class and the id
 * only.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.client.ClientConnection;
import t3.utils.export.ExportOptions;
import t3.utils.transfer.importexport.source.DataSource;
import t3.utils.transfer.input.document.QueryDocumentSource;

public abstract class ConnectionSource implements ExportSource
{
    /**
     * Must not be null for toMap, which calls toString on it, and for fromMap to read it back.
     */
    private UUID connectionId;

    public ConnectionSource( UUID connectionId )
    {
        this.connectionId = connectionId;
    }

    @Override
    public UUID getConnectionId()
    {
        return connectionId;
    }

    public ConnectionConfig getConnection()
    {
        // The lookup runs in ConnectionManager on every call, so the result is null when the id is
        // not registered.
        return ConnectionManager.getInstance().find( connectionId );
    }

    public String getConnectionName()
    {
        ConnectionConfig connection = getConnection();
        String connectionName;
        if ( connection == null ) {
            // Falls back to "unspecified" when the id is not registered, the same word
            // FindQuerySource uses for its output paths.
            connectionName = "unspecified";
        } else {
            connectionName = connection.getName();
        }
        return connectionName;
    }

    public abstract List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
        throws Exception;

    /**
     * The documents to export, each with the name of its own output (empty for a single output).
     * A filter or projection, when given, replaces the one of each query. Without named targets
     * every source goes to the same output.
     */
    public List<Pair<String, DataSource>> resolveSources(
        ClientConnection target, String query, String projection, boolean updateSchema, boolean namedTargets )
        throws Exception
    {
        List<Pair<String, DataSource>> result = new ArrayList<>();
        // The reserved-character replacement travels in the packageName argument, which
        // GridFsBucketSource hands to NameValidator.replaceReservedChars; sampling and limit
        // filling are off for an export.
        String replacement = new ExportOptions().invalidCharReplacement;
        for ( Object o : getDocumentSources( target, false, replacement, false, updateSchema ) ) {
            // Each element is cast to a pair of output name and DataSource, so every
            // getDocumentSources must return such pairs.
            Pair<String, DataSource> pair = (Pair<String, DataSource>) o;
            // Only QueryDocumentSource entries are changed, and the query and projection go to
            // setQuery together even when only one of them is given.
            if ( ( query != null || projection != null ) && pair.getSecond() instanceof QueryDocumentSource ) {
                ( (QueryDocumentSource) pair.getSecond() ).getQuery().setQuery( query, projection );
            }
            // Example: with namedTargets false, the two pairs of a GridFsBucketSource both get ""
            // and so share one output.
            result.add( new Pair<>( namedTargets ? pair.getFirst() : "", pair.getSecond() ) );
        }
        return result;
    }

    @Override
    public String getServerName()
    {
        ConnectionConfig connection = getConnection();
        return connection == null ? null : connection.getDisplayName();
    }

    /**
     * The filter of a query source as JSON; null when the source has no query.
     */
    public String getQuery()
    {
        return null;
    }

    @Override
    public Map toMap()
    {
        Map result = new HashMap();
        result.put( "connectionId", connectionId.toString() );
        return result;
    }

    /**
     * The id is parsed before the switch, so a map without connectionId fails in UUID.fromString
     * whatever its type; a type with no case here ends in IllegalStateException.
     */
    public static ConnectionSource fromMap( ExportSourceType type, Map data )
    {
        UUID connectionId = UUID.fromString( (String) data.get( "connectionId" ) );
        switch ( type ) {
            case FIND_QUERY:
                return FindQuerySource.fromMap( connectionId, data );
            case AGGREGATION_QUERY:
                return AggregateQuerySource.fromMap( connectionId, data );
            case COLLECTION:
                return CollectionSource.fromMap( connectionId, data );
            case DATABASE:
                return DatabaseSource.fromMap( connectionId, data );
            case SERVER:
                return ServerSource.fromMap( connectionId, data );
            case SYSTEM_COLLECTIONS_NODE:
                return SystemCollectionsNodeSource.fromMap( connectionId, data );
            case COLLECTIONS_NODE:
                return CollectionsNodeSource.fromMap( connectionId, data );
            case GRID_FS_NODE:
                return GridFsNodeSource.fromMap( connectionId, data );
            case GRID_FS_BUCKET:
                return GridFsBucketSource.fromMap( connectionId, data );
            case VIEWS_NODE:
                return ViewsNodeSource.fromMap( connectionId, data );

            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public String getDatabaseName()
    {
        return null;
    }

    @Override
    public String getCollectionName()
    {
        return null;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        // Comparing classes keeps two sources of different kinds with the same connection id
        // apart.
        if ( o == null || getClass() != o.getClass() )
            return false;
        ConnectionSource connectionSource = (ConnectionSource) o;
        return Objects.equals( connectionId, connectionSource.connectionId );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( connectionId );
    }

    @Override
    public String toString()
    {
        return "SerializableExportSource{" +
            "connectionId=" + connectionId +
            '}';
    }

    @Override
    public boolean isQueryBased()
    {
        return false;
    }

    @Override
    public boolean isNested()
    {
        return false;
    }
}

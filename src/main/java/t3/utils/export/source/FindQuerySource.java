/*
 * Describes an export of the result of a find query on one collection, kept as the texts of
 * filter, projection and sort plus skip and limit. buildQuery turns these fields into a fresh
 * FindQuery on every call. The export, schema scan, preview and serialization each start from that
 * query and then adjust its limit to their own needs. The export yields a single
 * QueryDocumentSource with an empty output name, while scan and preview look up a live Connection
 * through the application window and give null or an empty list when there is none. toMap and
 * fromMap store and restore the query fields under their own keys.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.scan.ScanMode;
import t3.eldanex.gui.display.DisplayState;
import t3.limits.ExportLimits;
import mongo.utils.NameValidator;
import mongo.utils.QueryFormatter;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import t3.utils.connman.client.ClientConnection;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.DocumentSource;
import t3.utils.transfer.input.document.QueryDocumentSource;
import t3.utils.validation.QueryValidationException;
import t3.utils.validation.QueryValidator;

public class FindQuerySource extends CollectionScopedSource
{
    /**
     * The setters change these fields; a change shows in the next buildQuery and also changes
     * equals and hashCode.
     */
    private String query;
    private String projection;
    private String sort;

    private int skip;
    private int limit;

    public FindQuerySource( UUID connectionId, String databaseName, String collectionName, String query,
                            String projection, String sort, int skip, int limit )
    {
        super( connectionId, databaseName, collectionName );
        this.query = query;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public boolean isCustomQuery()
    {
        return true;
    }

    @Override
    public String getQueryText()
    {
        return QueryFormatter.formatFindQuery( collectionName, getQuery(), getProjection(), getSort(), getSkip(),
                                               getLimit() );
    }

    @Override
    public String getSerializedQuery() throws Exception
    {
        return buildQuery().serialize();
    }

    @Override
    public String getDatabaseName()
    {
        return databaseName;
    }

    @Override
    public String getCollectionName()
    {
        return collectionName;
    }

    public String getQuery()
    {
        return query;
    }

    public String getProjection()
    {
        return projection;
    }

    public String getSort()
    {
        return sort;
    }

    public int getSkip()
    {
        return skip;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setQuery( String query )
    {
        this.query = query;
    }

    public void setProjection( String projection )
    {
        this.projection = projection;
    }

    public void setSort( String sort )
    {
        this.sort = sort;
    }

    public void setSkip( int skip )
    {
        this.skip = skip;
    }

    public void setLimit( int limit )
    {
        this.limit = limit;
    }

    @Override
    public String getSummary()
    {
        // Flattens the formatted query onto one line by dropping newlines and every run of tabs.
        return getQueryText().replace( "\n", "" ).replaceAll( "(\t)+", "" );
    }

    @Override
    public String getDisplayName()
    {
        return super.getDisplayName() + separator + "Find query";
    }

    @Override
    public String getTitle()
    {
        return "Find Query";
    }

    @Override
    public String getTitleDetail()
    {
        return "Result of the specified find query";
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        String connectionName;
        ConnectionConfig connection = getConnection();
        if ( connection == null ) {
            connectionName = "unspecified";
        } else {
            connectionName = connection.getName();
        }
        // Example: connection "Local", database "shop" and collection "orders" give
        // Local/shop/orders/find_query, each name passed through NameValidator with packageName as
        // the replacement; an unregistered connection gives "unspecified" as the first part.
        return Paths
            .get( NameValidator.replaceReservedChars( connectionName, packageName ),
                  NameValidator.replaceReservedChars( databaseName, packageName ),
                  NameValidator.replaceReservedChars( collectionName, packageName ),
                  "find_query" );
    }

    @Override
    public boolean isCollection()
    {
        return true;
    }

    private QueryDocumentSource createSource(
        Connection connection, boolean sample, FindQuery query, boolean updateSchema )
    {
        return new QueryDocumentSource( connection, query, sample, updateSchema );
    }

    private FindQuery buildQuery() throws Exception
    {
        // Built anew each time, so callers may change the returned limit without touching this
        // source's fields.
        FindQuery findQuery = FindQuery.create( getDatabaseName(), getCollectionName() );
        findQuery.setQuery( query, projection );
        findQuery.setSkip( skip );
        findQuery.setSort( sort );
        findQuery.setLimit( limit );
        return findQuery;
    }

    @Override
    public List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
        throws Exception
    {
        FindQuery findQuery = buildQuery();

        /* When requested, cap the limit at the document limit */
        if ( fillLimit ) {
            if ( findQuery.getLimit() == 0 ) {
                findQuery.setLimit( ExportLimits.documentLimit );
            } else {
                findQuery.setLimit( Math.min( findQuery.getLimit(), ExportLimits.documentLimit ) );
            }
        }

        return Collections.singletonList(
            new Pair<>( "", new QueryDocumentSource( target, findQuery, sample, updateSchema ) ) );
    }

    @Override
    public DocumentSource createSourceWithOptions( DisplayState data )
    {
        QueryDocumentSource source = null;
        // The connection comes from the application rather than the ClientConnection that
        // getDocumentSources gets; without one, null is returned and no scan takes place.
        Connection connection =
            AppWindow.getInstance().getApp().getConnection( getConnectionId(), false, false );
        try {
            if ( connection != null ) {
                FindQuery findQuery = buildQuery();

                /* Check limit; if we request full schema, ignore the user requested doc count */
                if ( findQuery.getLimit() <= 0 ) {
                    if ( data.getScanMode() == ScanMode.QUICK ) {
                        findQuery.setLimit( data.getDocumentCount() );
                    }
                } else {
                    findQuery.setLimit( data.getScanMode() == ScanMode.QUICK
                                            ? Math.min( findQuery.getLimit(), data.getDocumentCount() )
                                            : findQuery.getLimit() );
                }

                // The source always samples; the schema-update flag is set for full scans and for
                // scans of more than 1000 documents.
                source = createSource( connection, true, findQuery,
                                       data.getDocumentCount() > 1000 || data.getScanMode() == ScanMode.FULL );
            }
        } catch ( Exception e ) {
            // Any failure while building the query or the source is logged and leaves the result
            // null.
            Logger.error( e, "Failed to read schema" );
        }
        return source;
    }

    @Override
    public Map toMap()
    {
        // fromMap reads databaseName and collectionName, so the parent map must hold them; type is
        // then set to FIND_QUERY so ConnectionSource.fromMap dispatches back here.
        Map result = super.toMap();
        result.put( "type", ExportSourceType.FIND_QUERY.name() );
        result.put( "query", query );
        result.put( "projection", projection );
        result.put( "sort", sort );
        // skip and limit are stored boxed as Integer, which fromMap unboxes with an int cast, so
        // both keys must be present with Integer values.
        result.put( "skip", skip );
        result.put( "limit", limit );
        return result;
    }

    public static FindQuerySource fromMap( UUID connectionId, Map data )
    {
        String databaseName = (String) data.get( "databaseName" );
        String collectionName = (String) data.get( "collectionName" );
        String query = (String) data.get( "query" );
        String projection = (String) data.get( "projection" );
        String sort = (String) data.get( "sort" );
        int skip = (int) data.get( "skip" );
        int limit = (int) data.get( "limit" );
        return new FindQuerySource( connectionId,
                                         databaseName, collectionName, query, projection, sort, skip, limit );
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;
        if ( ! super.equals( o ) )
            return false;
        FindQuerySource that = (FindQuerySource) o;
        return skip == that.skip &&
            limit == that.limit &&
            Objects.equals( query, that.query ) &&
            Objects.equals( projection, that.projection ) &&
            Objects.equals( sort, that.sort );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( super.hashCode(), query, projection, sort, skip, limit );
    }

    @Override
    public List getPreview()
    {
        List result = new ArrayList<>();
        try {
            Connection connection =
                AppWindow.getInstance().getApp().getConnection( getConnectionId(), false, false );
            if ( connection != null ) {
                DocumentCursor cursor = new QueryDocumentSource(
                    connection, limit > 0 && limit <= 5 ? buildQuery() : buildQuery().setLimit( 5 ), true, false )
                    .getCursor();
                while ( cursor.hasNext() ) {
                    result.add( cursor.next() );
                }
            }
        } catch ( Exception e ) {
            // A failure part way keeps the documents already read and returns them.
            Logger.error( e, "Failed to generate preview: " );
        }
        return result;
    }

    @Override
    public boolean isValid()
    {
        List issues = new ArrayList<>();
        try {
            // The checks run in this order and the first QueryValidationException skips the rest;
            // the source is valid only when none is thrown.
            QueryValidator.validateQuery( query );
            QueryValidator.validateProjection( projection );
            QueryValidator.validateSort( sort );
        } catch ( QueryValidationException e ) {
            issues.add( e );
        }
        return issues.isEmpty();
    }

    @Override
    public boolean isQueryBased()
    {
        return true;
    }

    @Override
    public boolean isNested()
    {
        return false;
    }

    @Override
    public String getTypeLabel()
    {
        return "Find query";
    }
}

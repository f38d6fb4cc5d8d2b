/*
 * Represents an export source that runs an aggregation pipeline on one collection, keeping the
 * pipeline as JSON array text and the options as JSON document text. Both strings are only parsed
 * when a cursor is opened: stages() turns the pipeline into driver Documents, and createSource
 * wraps the driver's aggregate call in a DataSource whose cursor converts each result to the app's
 * own Document type. Exports go through getDocumentSources with no limit, while previews go
 * through createSourceWithOptions, which adds a $limit in quick scan mode. toMap and fromMap store
 * and restore the fields under the same keys.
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
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonArray;
import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCursor;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import mongo.utils.CollationException;
import mongo.utils.DocumentUtils;
import mongo.utils.NameValidator;
import t3.eldanex.gui.display.DisplayState;
import t3.utils.connman.client.ClientConnection;
import t3.utils.query.parsed.ParsedAggregation;
import t3.utils.transfer.importexport.source.DataSource;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.DocumentSource;

/**
 * The result of an aggregation pipeline on one collection. The pipeline is kept as a JSON array
 * and its options as a JSON document (allowDiskUse, collation).
 */
public class AggregateQuerySource extends CollectionScopedSource
{
    private String pipeline;
    private String options;

    public AggregateQuerySource( UUID connectionId, String databaseName, String collectionName, String pipeline, String options )
    {
        super( connectionId, databaseName, collectionName );
        this.pipeline = pipeline;
        this.options = options;
    }

    /** Only the pipeline and options of a parsed aggregation, with no connection. */
    public AggregateQuerySource( ParsedAggregation parsed )
    {
        // Leaves the connection and database null; only the collection name comes from the parsed
        // text.
        this( null, null, parsed.getCollectionName(), parsed.getPipeline(), parsed.getOptions() );
    }

    public String getPipeline()
    {
        return pipeline;
    }

    public void setPipeline( String pipeline )
    {
        this.pipeline = pipeline;
    }

    public String getOptions()
    {
        return options;
    }

    public void setOptions( String options )
    {
        this.options = options;
    }

    @Override
    public boolean isCustomQuery()
    {
        return true;
    }

    @Override
    public String getQueryText()
    {
        // Options that are null, blank or exactly {} after trimming are left out. Example:
        // pipeline [] and options {allowDiskUse: false} on collection c give
        // db.getCollection("c").aggregate([], {allowDiskUse: false}).
        String opts = options == null || options.isBlank() || options.trim().equals( "{}" ) ? "" : ", " + options;
        return "db.getCollection(\"" + collectionName + "\").aggregate(" + pipeline + opts + ")";
    }

    @Override
    public String getSerializedQuery()
    {
        return getQueryText();
    }

    @Override
    public String getSummary()
    {
        // Removes newlines and runs of tabs so the query fits on one line; spaces are kept.
        return getQueryText().replace( "\n", "" ).replaceAll( "(\t)+", "" );
    }

    @Override
    public String getDisplayName()
    {
        return getConnectionName() + separator + databaseName + separator + collectionName + separator + "Aggregation query";
    }

    @Override
    public String getTitle()
    {
        return "Aggregation Query";
    }

    @Override
    public String getTitleDetail()
    {
        return "Result of the specified aggregation query";
    }

    @Override
    public String getTypeLabel()
    {
        return "Aggregation query";
    }

    @Override
    public boolean isCollection()
    {
        return true;
    }

    @Override
    public boolean isQueryBased()
    {
        return true;
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        // Each name goes through NameValidator.replaceReservedChars, and the path ends with a
        // fixed aggregation_query part, which keeps it apart from the path of a plain collection
        // source for the same collection.
        return Paths.get( NameValidator.replaceReservedChars( getConnectionName(), packageName ),
                          NameValidator.replaceReservedChars( databaseName, packageName ),
                          NameValidator.replaceReservedChars( collectionName, packageName ), "aggregation_query" );
    }

    private List<Document> stages()
    {
        List<Document> stages = new ArrayList<>();
        // A null or blank pipeline parses as an empty array and gives no stages. Each element must
        // be a document, because asDocument throws for other BSON values. The result is an
        // ArrayList, so callers can append stages to it.
        for ( BsonValue v : BsonArray.parse( pipeline == null || pipeline.isBlank() ? "[]" : pipeline ) ) {
            stages.add( Document.parse( v.asDocument().toJson() ) );
        }
        return stages;
    }

    /** Reads the aggregation result, with at most limit documents when limit is positive. */
    private DataSource createSource( Supplier<Connection> connection, int limit )
    {
        return new DataSource()
        {
            @Override
            public DocumentCursor getCursor()
            {
                List<Document> stages = stages();
                // Example: a limit of 5 appends {$limit: 5} after the user's stages, so it caps
                // the final result rather than the input.
                if ( limit > 0 ) {
                    stages.add( new Document( "$limit", limit ) );
                }
                // Options default to an empty document, and allowDiskUse is then true unless the
                // options set it.
                Document opts = options == null || options.isBlank() ? new Document() : Document.parse( options );
                AggregateIterable<Document> it = connection.get().getDatabase( databaseName ).getCollection( collectionName ).aggregate( stages )
                    .allowDiskUse( opts.getBoolean( "allowDiskUse", true ) );
                Document collation = opts.get( "collation", Document.class );
                if ( collation != null ) {
                    try {
                        it = it.collation( DocumentUtils.toCollation( collation ) );
                    } catch ( CollationException e ) {
                        // A bad collation is rethrown as an unchecked IllegalArgumentException
                        // that keeps the original message.
                        throw new IllegalArgumentException( e.getMessage(), e );
                    }
                }
                // The driver cursor is opened once for each getCursor call, and the returned
                // wrapper reads from it one document at a time.
                MongoCursor<Document> cursor = it.iterator();
                return new DocumentCursor()
                {
                    @Override
                    public boolean hasNext()
                    {
                        return cursor.hasNext();
                    }

                    @Override
                    public t3.utils.document.Document next()
                    {
                        return t3.utils.document.Document.fromBson( cursor.next() );
                    }
                };
            }

            @Override
            public String getDisplayString()
            {
                return databaseName + "." + collectionName + " (aggregation)";
            }
        };
    }

    @Override
    public List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
    {
        // Exports read every result (limit 0) and return one pair with an empty name. The
        // connection is only taken from target when a cursor is opened.
        return Collections.singletonList( new Pair<>( "", createSource( target::getConnection, 0 ) ) );
    }

    @Override
    public DocumentSource createSourceWithOptions( DisplayState state )
    {
        Connection connection = AppWindow.getInstance().getApp().getConnection( getConnectionId(), false, false );
        // Returns null when no connection is available for the id. Only quick scan passes the
        // document count as a limit; other modes read everything.
        return connection == null ? null : createSource( () -> connection, state.getScanMode() == t3.eldanex.gui.scan.ScanMode.QUICK ? state.getDocumentCount() : 0 );
    }

    @Override
    public List getPreview()
    {
        List result = new ArrayList();
        // Quick mode with a count of 5 caps the preview at five documents.
        DocumentSource source = createSourceWithOptions( new DisplayState( t3.eldanex.gui.scan.ScanMode.QUICK, 5 ) );
        if ( source != null ) {
            DocumentCursor cursor = source.getCursor();
            while ( cursor.hasNext() ) {
                result.add( cursor.next() );
            }
        }
        return result;
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        result.put( "type", ExportSourceType.AGGREGATION_QUERY.name() );
        result.put( "collectionName", collectionName );
        result.put( "pipeline", pipeline );
        result.put( "options", options );
        return result;
    }

    public static AggregateQuerySource fromMap( UUID connectionId, Map data )
    {
        return new AggregateQuerySource( connectionId, (String) data.get( "databaseName" ), (String) data.get( "collectionName" ),
                                         (String) data.get( "pipeline" ), (String) data.get( "options" ) );
    }

    @Override
    public boolean equals( Object o )
    {
        // Adds the pipeline and options to the parent's checks. The collection name is compared
        // again here even though the parent already compares it.
        return super.equals( o ) && Objects.equals( pipeline, ( (AggregateQuerySource) o ).pipeline )
            && Objects.equals( options, ( (AggregateQuerySource) o ).options ) && Objects.equals( collectionName, ( (AggregateQuerySource) o ).collectionName );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( super.hashCode(), pipeline, options, collectionName );
    }
}

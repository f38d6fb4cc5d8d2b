/*
 * Describes an export of one GridFS bucket of a database, which is stored as two collections named
 * after the bucket with the suffixes .files and .chunks. getDocumentSources returns one unfiltered
 * QueryDocumentSource per collection, each paired with its own output name built from the
 * connection, database and collection names, so the two are written separately. The preview reads
 * only the files collection. toMap and fromMap keep the database and bucket names under their own
 * keys.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.eldanex.gui.AppWindow;
import mongo.utils.NameValidator;
import app.utils.connman.Connection;
import t3.utils.connman.client.ClientConnection;
import t3.utils.query.model.FindQuery;
import t3.utils.settings.AppSettings;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.QueryDocumentSource;

public class GridFsBucketSource extends DescribedConnectionSource
{
    private String databaseName;
    private String bucketName;

    public GridFsBucketSource( UUID connectionId, String databaseName, String bucketName )
    {
        super( connectionId );
        this.databaseName = databaseName;
        this.bucketName = bucketName;
    }

    @Override
    public String getDisplayName()
    {
        // Reads the registered connection directly, whereas getOutputPath goes through
        // getConnectionName and its "unspecified" fallback.
        return getConnection().getDisplayName() + " > " + databaseName + " > " + bucketName;
    }

    @Override
    public String getSummary()
    {
        return getDisplayName();
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        return Paths.get( NameValidator.replaceReservedChars( getConnectionName(), packageName ),
                          NameValidator.replaceReservedChars( databaseName, packageName ),
                          NameValidator.replaceReservedChars( bucketName, packageName ) );
    }

    @Override
    public String getTitle()
    {
        return "GridFS Bucket";
    }

    @Override
    public String getTitleDetail()
    {
        return "Both GridFS Bucket collections (" + bucketName + ".files and " + bucketName + ".chunks)";
    }

    @Override
    public boolean isCollection()
    {
        return false;
    }

    @Override
    public List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
    {
        List result = new ArrayList();

        // Example: bucket "fs" gives queries on fs.files and fs.chunks in the same database, in
        // that order.
        FindQuery fileQuery = FindQuery.create( databaseName, bucketName + ".files" );
        FindQuery chunkQuery = FindQuery.create( databaseName, bucketName + ".chunks" );

        List<FindQuery> queries = Arrays.asList( fileQuery, chunkQuery );

        for ( FindQuery query : queries ) {
            // packageName carries the reserved-character replacement; connection "Local", database
            // "media" and bucket "fs" yield the output names Local/media/fs.files and
            // Local/media/fs.chunks.
            String target2 = java.nio.file.Paths.get(
                NameValidator.replaceReservedChars( getConnection().getName(), packageName ),
                NameValidator.replaceReservedChars( databaseName, packageName ),
                NameValidator.replaceReservedChars( query.getCollectionName(), packageName ) ).toString();

            result
                .add( new Pair<>( target2, new QueryDocumentSource( target, query, sample, updateSchema ) ) );
        }
        return result;
    }

    @Override
    public List getPreview()
    {
        List result = new ArrayList();
        Connection connection =
            AppWindow.getInstance().getApp().getConnection( getConnectionId(), false, false );
        // Shows the first five file entries ordered by _id in the GridFS sort order chosen in the
        // application settings; chunks are not previewed.
        FindQuery query = FindQuery
            .create( databaseName, bucketName + ".files" )
            .setSortDocument(
                new Document( "_id", AppSettings.getInstance().getGridFsSortOrder().getSort() ) )
            .setLimit( 5 );
        // Without a live connection the preview is an empty list rather than null.
        if ( connection != null ) {
            DocumentCursor cursor = new QueryDocumentSource( connection, query, true, false ).getCursor();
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
        result.put( "type", ExportSourceType.GRID_FS_BUCKET.name() );
        result.put( "databaseName", databaseName );
        result.put( "bucketName", bucketName );
        return result;
    }

    /**
     * Reads the same keys toMap writes; the connection id has already been parsed by
     * ConnectionSource.fromMap.
     */
    public static GridFsBucketSource fromMap( UUID connectionId, Map data )
    {
        return new GridFsBucketSource(
            connectionId, (String) data.get( "databaseName" ), (String) data.get( "bucketName" ) );
    }

    @Override
    public String getServerName()
    {
        return getConnection().getDisplayName();
    }

    @Override
    public String getDatabaseName2()
    {
        return databaseName;
    }

    @Override
    public String getCollectionName2()
    {
        // The bucket name is reported in place of a collection name, since both of its collections
        // share it.
        return bucketName;
    }

    @Override
    public String getTypeLabel()
    {
        return null;
    }
}

/*
 * Exports every document of one collection through a find query built only from the database and
 * collection names. Exports use getDocumentSources with the target connection. Previews and scans
 * open the saved connection by id and return nothing when it is not available. The output path is
 * made of the connection, database and collection names with reserved characters replaced.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import mongo.utils.NameValidator;
import t3.eldanex.gui.display.DisplayState;
import t3.eldanex.gui.scan.ScanMode;
import t3.utils.connman.client.ClientConnection;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.DocumentSource;
import t3.utils.transfer.input.document.QueryDocumentSource;

/**
 * All documents of one collection.
 */
public class CollectionSource extends CollectionScopedSource
{
    public CollectionSource( UUID connectionId, String databaseName, String collectionName )
    {
        super( connectionId, databaseName, collectionName );
    }

    @Override
    public String getSummary()
    {
        return getDisplayName();
    }

    @Override
    public String getTitle()
    {
        return "Collection";
    }

    @Override
    public String getTitleDetail()
    {
        return "All documents of the collection";
    }

    @Override
    public String getTypeLabel()
    {
        return "Collection";
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        return Paths.get( NameValidator.replaceReservedChars( getConnectionName(), packageName ),
                          NameValidator.replaceReservedChars( databaseName, packageName ),
                          NameValidator.replaceReservedChars( collectionName, packageName ) );
    }

    @Override
    public boolean isCollection()
    {
        return true;
    }

    @Override
    public List getDocumentSources(
        ClientConnection target, boolean sample, String packageName, boolean fillLimit, boolean updateSchema )
    {
        // Returns one pair with an empty name; the sample and updateSchema flags are passed on to
        // the query source.
        return Collections.singletonList(
            new Pair<>( "", new QueryDocumentSource( target, FindQuery.create( databaseName, collectionName ), sample, updateSchema ) ) );
    }

    private Connection openConnection()
    {
        // Looks up the connection by this source's id; callers treat a null result as no
        // connection.
        return AppWindow.getInstance().getApp().getConnection( getConnectionId(), false, false );
    }

    @Override
    public DocumentSource createSourceWithOptions( DisplayState state )
    {
        Connection connection = openConnection();
        if ( connection == null ) {
            return null;
        }
        FindQuery query = FindQuery.create( databaseName, collectionName );
        // Quick mode caps the query at the state's document count. The fourth argument, the one
        // getDocumentSources fills from updateSchema, is true only in full scan mode.
        if ( state.getScanMode() == ScanMode.QUICK ) {
            query.setLimit( state.getDocumentCount() );
        }
        return new QueryDocumentSource( connection, query, true, state.getScanMode() == ScanMode.FULL );
    }

    @Override
    public List getPreview()
    {
        List result = new ArrayList();
        Connection connection = openConnection();
        if ( connection != null ) {
            // Reads at most five documents with sampling on and the last flag off; setLimit
            // returns the query, so the call can be chained.
            DocumentCursor cursor = new QueryDocumentSource( connection, FindQuery.create( databaseName, collectionName ).setLimit( 5 ), true, false ).getCursor();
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
        // Adds the COLLECTION type tag to the database and collection keys that the parent already
        // put in the map.
        result.put( "type", ExportSourceType.COLLECTION.name() );
        return result;
    }

    public static CollectionSource fromMap( UUID connectionId, Map data )
    {
        // The connection id is passed in separately from the map, and a missing key gives a null
        // name.
        return new CollectionSource( connectionId, (String) data.get( "databaseName" ), (String) data.get( "collectionName" ) );
    }
}

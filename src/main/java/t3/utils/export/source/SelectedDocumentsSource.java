/*
 * Exports a fixed, in-memory list of driver documents, optionally tied to the connection, database
 * and collection they came from. createSource converts the list into program documents on each
 * call and serves them through a ListDocumentSource. A schema scan gets that same source
 * regardless of the display state. Labels count the documents, and the output path falls back to a
 * bare selected_documents when the origin is unknown.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.display.DisplayState;
import mongo.utils.NameValidator;
import t3.utils.document.Document;
import app.utils.connman.ConnectionConfig;
import t3.utils.transfer.input.document.DocumentSource;
import t3.utils.transfer.input.document.ListDocumentSource;

public class SelectedDocumentsSource extends BaseExportSource
{
    private List documents;

    public SelectedDocumentsSource( List documents, UUID connectionId, String databaseName, String collectionName )
    {
        super( connectionId, databaseName, collectionName );
        this.documents = documents;
    }

    public List getDocuments()
    {
        return documents;
    }

    @Override
    public String getSummary()
    {
        // Example: one document gives "1 document", three give "3 documents", an empty list "0
        // documents".
        return documents.size() + ( documents.size() == 1 ? " document" : " documents" );
    }

    @Override
    public String getDisplayName()
    {
        String result = super.getDisplayName();
        // With no connection, database or collection the base name is empty and only the count
        // shows; otherwise it reads e.g. "Local > shop > orders > 3 documents".
        return ( Strings.isNullOrEmpty( result ) ? "" : result + separator ) + getSummary();
    }

    @Override
    public String getTitle()
    {
        return "Selected documents";
    }

    @Override
    public String getTitleDetail()
    {
        return "Static group of documents";
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        ConnectionConfig connection = getConnection();
        String databaseName = getDatabaseName();
        String collectionName = getCollectionName();

        // All three parts are needed for the nested path Local/shop/orders/selected_documents; an
        // unregistered connection or a missing name gives just selected_documents.
        if ( connection == null || collectionName == null || databaseName == null ) {
            return Paths.get( "selected_documents" );
        } else {
            return Paths
                .get( NameValidator.replaceReservedChars( getConnection().getName(), packageName ),
                      NameValidator.replaceReservedChars( getDatabaseName(), packageName ),
                      NameValidator.replaceReservedChars( getCollectionName(), packageName ),
                      "selected_documents" );
        }
    }

    @Override
    public boolean isCollection()
    {
        return true;
    }

    @Override
    public DocumentSource createSource()
    {
        return new ListDocumentSource( toDocuments( documents ) );
    }

    @Override
    public DocumentSource createSourceWithOptions( DisplayState data )
    {
        return createSource();
    }

    @Override
    public String getTableName()
    {
        return "selected_documents";
    }

    @Override
    public List getPreview()
    {
        // At most the first five documents are returned.
        return toDocuments( documents.size() > 5 ? documents.subList( 0, 5 ) : documents );
    }

    /** The program's documents for the held ones, which are the driver's. */
    private static List toDocuments( List documents )
    {
        List result = new ArrayList();
        for ( Object document : documents ) {
            result.add( Document.fromBson( (Map) document ) );
        }
        return result;
    }

    @Override
    public String getTypeLabel()
    {
        // Same text as the summary; BaseExportSource returns it as additional info, which toMap
        // saves.
        return documents.size() + ( documents.size() == 1 ? " document" : " documents" );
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

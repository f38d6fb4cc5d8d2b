package t3.scheduler;

import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.utils.connman.Connection;
import mongo.utils.NamedThread;
import t3.task.MaskingDialogs;
import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.sqlexport.model.ContainerType;
import t3.utils.sqlexport.model.MappingType;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlMapping;
import t3.utils.swt.AsyncUtils;

/**
 * Helpers of the data masking jobs: the read limit of limited licences and the schema analysis
 * of a source collection.
 */
public final class TaskUtils
{
    /**
     * Read options under a limited licence: at most the documents the licence allows.
     */
    public static final Map<String, Object> DEFAULT_OPTIONS = Map.of( "limit", MaskingDialogs.documentLimit );

    /**
     * At most this many documents are read per analysis, so the field types come from a sample,
     * not the whole collection.
     */
    static final int SAMPLE_SIZE = 1000;

    private TaskUtils()
    {
    }

    /**
     * Samples the collection off the UI thread and hands on, on the UI thread, the tree of its fields
     * with the field types first seen, together with the sampled documents. A failure is shown on
     * the owner.
     */
    public static void analyzeSchema( Control owner, Connection connection, String database, String collection,
            BiConsumer<ContainerNode, List<Document>> onAnalysed )
    {
        // Reading runs on its own thread so the UI stays responsive. Results and errors go back
        // through asyncExec because SWT widgets may only be touched on the UI thread.
        new NamedThread( () -> {
            List<Document> documents = new ArrayList<>();
            try ( MongoCursor<org.bson.Document> cursor = connection.getDatabase( database ).getCollection( collection )
                    .find().limit( SAMPLE_SIZE ).iterator() )
            {
                // The cursor is closed by try-with-resources even when converting a document
                // fails.
                cursor.forEachRemaining( bson -> documents.add( Document.fromBson( bson ) ) );
            }
            catch ( Exception e )
            {
                Logger.warn( e, "Schema analysis of {}.{} failed", database, collection );
                AsyncUtils.asyncExec( () -> {
                    // The owner may have been closed while the read ran; opening a dialog on a
                    // disposed control would fail.
                    if ( !owner.isDisposed() )
                    {
                        Dialogs.showError( owner.getShell(), "Schema analysis failed", e.getMessage() );
                    }
                } );
                // After a failure the callback is never called.
                return;
            }
            // The tree is built on the worker thread; only the hand-over runs on the UI thread.
            ContainerNode root = buildTree( collection, documents );
            AsyncUtils.asyncExec( () -> onAnalysed.accept( root, documents ) );
        }, "DataMasking::analyzeSchema" ).start();
    }

    /**
     * The root node for the collection with one node per field found in the documents.
     */
    public static ContainerNode buildTree( String collection, List<Document> documents )
    {
        ContainerNode root = new ContainerNode( null, new SqlMapping( null, collection, ContainerType.OBJECT ) );
        // Documents are merged in order, so a field keeps the type of the first document that
        // holds it.
        documents.forEach( document -> merge( root, document.getChildren() ) );
        return root;
    }

    private static void merge( ContainerNode node, List<DocumentValue> fields )
    {
        for ( DocumentValue field : fields )
        {
            // Fields are matched by name within one level. A later value of another type under the
            // same name reuses the existing node and its first type.
            ContainerNode child = node.getChildren().stream()
                    .filter( c -> c.getMapping().getName().equals( field.getName() ) )
                    .findFirst()
                    .orElseGet( () -> {
                        ContainerNode added = new ContainerNode( node,
                                new SqlMapping( node.getMapping(), field.getName(), typeOf( field ) ) );
                        node.addChild( added );
                        return added;
                    } );
            // Recursion follows the node's type, not the field's: when the first value was a
            // scalar, a later object under that name adds no children.
            if ( child.getMapping().getType() == ContainerType.OBJECT )
            {
                merge( child, field.getChildren() );
            }
            else if ( child.getMapping().getType() == ContainerType.ARRAY )
            {
                // The fields of object elements become the array's fields.
                field.getChildren().stream()
                        .filter( element -> element.getType() == FieldType.OBJECT || element.getType() == FieldType.DOCUMENT )
                        .forEach( element -> merge( child, element.getChildren() ) );
            }
        }
    }

    /**
     * OBJECT and DOCUMENT both become object containers; every other type becomes a column of that
     * field type.
     */
    private static MappingType typeOf( DocumentValue field )
    {
        switch ( field.getType() )
        {
            case OBJECT:
            case DOCUMENT:
                return ContainerType.OBJECT;
            case ARRAY:
                return ContainerType.ARRAY;
            default:
                return new SqlColumn( field.getType() );
        }
    }
}

package t3.utils.export.source;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import mongo.utils.NamedThread;
import mongo.utils.TriConsumer;
import t3.utils.analysis.SchemaAnalyzer;
import t3.utils.document.DocumentSchema;
import t3.utils.document.DocumentValue;
import t3.utils.sqlexport.model.ColumnList;
import t3.utils.sqlexport.model.Table;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.DocumentSource;

/*!
 * \class \sa SchemaScannableSource
 *
 * \brief Reads the documents of a \sa DocumentSource in a background thread and builds their schema.
 */
public class SchemaScannableSource
{
    private ReentrantLock scanLock = new ReentrantLock();
    private volatile boolean stopRequested = false;

    /**
     * Scans the documents of the given source and reports the resulting schema.
     *
     * @param source           Source to get the documents from.
     * @param schemaConsumer   Consumer to give the schema, its table and the document count to.
     * @param mainThreadBailer Consumer to give an \sa Exception to, if one occurs.
     */
    @SuppressWarnings({ "unchecked" })
    public synchronized void scanSchema(
        DocumentSource source, TriConsumer schemaConsumer, Consumer mainThreadBailer )
    {
        new NamedThread( () -> {
            // The lock is taken on the worker thread, not in scanSchema. cancel() only has an
            // effect once this thread holds it, and the lock stays held until the end of the
            // finally block.
            scanLock.lock();

            long startTime = System.currentTimeMillis();
            DocumentSchema schema = new DocumentSchema();
            int docCount = 0;
            Exception exception = null;

            try {
                if ( source == null ) {
                    throw new IllegalStateException( "The document source is not available anymore." );
                }
                source.open();
                DocumentCursor cursor = source.getCursor();
                // The stop flag is checked before each document. A cancelled scan does not fail:
                // the finally block still reports the partial schema and count to schemaConsumer.
                while ( ( ! stopRequested ) && ( cursor.hasNext() ) ) {
                    SchemaAnalyzer.analyze( schema, cursor.next(), false );

                    docCount++;
                }
            } catch ( Exception e ) {
                Logger.error( e, "Failed to read schema: " );
                exception = e;
                // The finally block still runs after this return. That is where the exception
                // reaches mainThreadBailer.
                return;
            } finally {
                // Only a scan that completes without a stop or an exception is padded. For
                // example, a 300 ms scan sleeps another 700 ms.
                if ( ! stopRequested && exception == null ) {
                    /* Let a successful scan take at least one second */
                    long elapsed = System.currentTimeMillis() - startTime;
                    if ( elapsed < 1000 ) {
                        try {
                            Thread.sleep( 1000 - elapsed );
                        } catch ( InterruptedException ignore ) {
                        }
                    }
                }

                // The source is closed even when open() or getCursor() threw. A failing close is
                // only logged and does not replace the scan result.
                if ( source != null ) {
                    try {
                        source.close();
                    } catch ( Exception e ) {
                        Logger.error( e, "Failed to close cursor: " );
                    }
                }

                if ( exception != null ) {
                    mainThreadBailer.accept( exception );
                } else {
                    schemaConsumer.accept( schema, buildCollection( "collection", schema ), docCount );
                }

                // The flag is cleared before unlocking so the next scan does not stop at its first
                // document.
                stopRequested = false;
                scanLock.unlock();
            }
        }, "SchemaScannableExportSource::getSchema" ).start();
    }

    private Table buildCollection( String collectionName, DocumentSchema schema )
    {
        ColumnList schemaModel = new ColumnList();
        Table preview = new Table( null, collectionName, schemaModel );
        for ( DocumentValue item : (List<DocumentValue>) schema.getValues() ) {
            schemaModel.add( Table.createColumn( preview, item, true ) );
        }
        return preview;
    }

    public void cancel()
    {
        // This does nothing unless a scan currently holds the lock.
        if ( scanLock.isLocked() ) {
            stopRequested = true;
        }
    }
}

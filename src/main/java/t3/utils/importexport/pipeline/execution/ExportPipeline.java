package t3.utils.importexport.pipeline.execution;

import t3.utils.docsview.LazyTask;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import t3.utils.importexport.pipeline.task.ImportExportTask;

/**
 * Moves every document a task reads into a sink: start, write each, finish, close. Cancelling
 * stops it before the next document; a failure still closes the sink and is passed on.
 */
public class ExportPipeline implements LazyTask
{
    private final ImportExportTask task;
    private final DocumentSink sink;
    private volatile boolean cancelled;

    public ExportPipeline( ImportExportTask task, DocumentSink sink )
    {
        this.task = task;
        this.sink = sink;
    }

    @Override
    public void run()
    {
        // Start lies outside the try, so a sink that fails to start is not closed.
        sink.start();
        try
        {
            task.readDocuments( document -> {
                if ( cancelled )
                {
                    // Thrown out of the reader, this ends reading, skips finish and still closes
                    // the sink.
                    throw new IllegalStateException( "Cancelled" );
                }
                sink.write( document, WriteOptions.BUFFERED );
            } );
            // Reached only after the last document, so buffered writes are flushed only on
            // success.
            sink.finish( WriteOptions.FLUSH );
        }
        finally
        {
            // Runs on success, cancellation and failure alike, once start has succeeded.
            sink.close();
        }
    }

    @Override
    public void cancel()
    {
        cancelled = true;
    }
}

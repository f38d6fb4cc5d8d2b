package t3.utils.importexport.pipeline.sink;

import t3.utils.document.Document;

/**
 * Receiver of the documents of a pipeline: started once, written to, finished and closed.
 */
public interface DocumentSink
{
    /**
     * Called once, before any write; throws when the target cannot be opened.
     */
    void start();

    void write( Document document, WriteOptions opts );

    /**
     * Writes out whatever is still buffered.
     */
    void finish( WriteOptions opts );

    /**
     * Called after finish or after a failure; releases the target.
     */
    void close();
}

/*
 * Runs a transfer in a fixed order: open the source, count it, report the start, start the sink,
 * then stream each document from the cursor into the sink. finish runs after the loop whether or
 * not the transfer was cancelled, and the source and sink are closed in every case. Only a run
 * that was not cancelled commits the source.
 */
package t3.utils.transfer.importexport.task;

import t3.utils.document.Document;
import t3.utils.importexport.ImportJob;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import t3.utils.transfer.importexport.source.DataSource;
import t3.utils.transfer.input.document.DocumentCursor;

/**
 * Moves every document of a source into a sink, reporting progress to its listener. It stops
 * between two documents when cancelled.
 */
public class DataTransfer implements ImportJob {

    /**
     * onProgress fires on every 100th document: 250 documents give calls at 100 and 200, then
     * onComplete(250).
     */
    private static final int PROGRESS_STEP = 100;

    private final DataSource source;
    private final DocumentSink target;
    /**
     * Used without a null check, so it must be set before run.
     */
    private DataListener listener;
    /**
     * Volatile because cancel is called from another thread while run loops.
     */
    private volatile boolean cancelled;

    public DataTransfer(DataSource source, DocumentSink target) {
        this.source = source;
        this.target = target;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public DataSource getSource() {
        return source;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        long done = 0;
        try {
            source.open();
            long total = source.count();
            listener.onStart(total);
            WriteOptions options = new WriteOptions();
            target.start();
            DocumentCursor cursor = source.getCursor();
            while (!cancelled && cursor.hasNext()) {
                Document document = cursor.next();
                target.write(document, options);
                done++;
                if (done % PROGRESS_STEP == 0) {
                    listener.onProgress(done, total);
                }
            }
            // Also runs when cancelled, so documents already handed to the sink are flushed.
            target.finish(options);
            if (cancelled) {
                listener.onCancel(done);
            } else {
                source.commit();
                listener.onComplete(done);
            }
        } catch (Exception e) {
            // Any failure, whether from the source, the sink or commit, ends up here instead of in
            // onComplete or onCancel.
            listener.onError(e);
        } finally {
            source.close();
            target.close();
        }
    }
}

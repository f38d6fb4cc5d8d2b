package t3.utils.transfer.importexport.task;

/**
 * Hears how a transfer goes.
 */
public interface DataListener {

    /** The transfer starts; total is the expected number of documents, or -1 when unknown. */
    void onStart(long total);

    /**
     * Called after every 100th document; total is the value given to onStart, so it may be -1.
     */
    void onProgress(long done, long total);

    /**
     * done is the number of documents written.
     */
    void onComplete(long done);

    /**
     * done counts the documents written before the transfer stopped.
     */
    void onCancel(long done);

    /**
     * Once this is called, neither onComplete nor onCancel is called.
     */
    void onError(Throwable error);
}

package t3.utils.importexport;

import t3.utils.transfer.importexport.task.DataListener;

/**
 * Listener of the first pass of a copy onto the same collection: it reports to the wrapped
 * listener, but its completion only announces the second pass.
 */
class PassDataListener implements DataListener {

    private final DataListener delegate;

    /**
     * Every event goes on to the delegate unchanged, in the order it arrives.
     */
    PassDataListener(ImportExportService service, DataListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart(long total) {
        delegate.onStart(total);
    }

    @Override
    public void onProgress(long done, long total) {
        delegate.onProgress(done, total);
    }

    @Override
    public void onComplete(long done) {
        delegate.onComplete(done);
    }

    @Override
    public void onCancel(long done) {
        delegate.onCancel(done);
    }

    @Override
    public void onError(Throwable error) {
        delegate.onError(error);
    }
}

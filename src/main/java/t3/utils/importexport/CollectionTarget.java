package t3.utils.importexport;

import com.mongodb.client.MongoDatabase;

import t3.utils.transfer.importexport.task.DataListener;

/**
 * Looks after the temporary collection of a copy onto the same collection: the first pass starts
 * it empty and drops it on failure, the second pass drops it once the copy succeeded.
 */
class CollectionTarget implements DataListener {

    private final boolean firstPass;
    private final DataListener child;
    private final MongoDatabase database;
    private final String tempName;

    CollectionTarget(boolean firstPass, DataListener child, MongoDatabase database, String tempName) {
        this.firstPass = firstPass;
        this.child = child;
        this.database = database;
        this.tempName = tempName;
    }

    @Override
    public void onStart(long total) {
        if (firstPass) {
            // The first pass always starts from an empty temp collection.
            database.getCollection(tempName).drop();
        }
        // Cleanup runs before the child hears the event, so the temp collection is already handled
        // when the child reacts.
        child.onStart(total);
    }

    @Override
    public void onProgress(long done, long total) {
        child.onProgress(done, total);
    }

    @Override
    public void onComplete(long done) {
        // Only a successful second pass drops the temp collection; a cancelled or failed second
        // pass keeps it.
        if (!firstPass) {
            database.getCollection(tempName).drop();
        }
        child.onComplete(done);
    }

    @Override
    public void onCancel(long done) {
        if (firstPass) {
            database.getCollection(tempName).drop();
        }
        child.onCancel(done);
    }

    @Override
    public void onError(Throwable error) {
        if (firstPass) {
            database.getCollection(tempName).drop();
        }
        child.onError(error);
    }
}

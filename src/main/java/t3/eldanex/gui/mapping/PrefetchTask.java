package t3.eldanex.gui.mapping;

import java.util.List;
import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

import app.utils.connman.ProgressMonitor;
import t3.sqlnosql.TableRef;
import t3.utils.dataset.DatasetCache;

/**
 * Loads the schemas of tables and the columns of custom queries into the metadata cache before
 * units are built from them. A table or query that fails is recorded in the cache as failed and
 * the rest go on.
 */
final class PrefetchTask implements Callable<Void> {
    private final DatasetCache cache;
    private final List<TableRef> tables;
    private final List<String> queries;
    private final ProgressMonitor progress;
    /**
     * Volatile, so a cancel set from another thread is seen by the running loop.
     */
    volatile boolean cancelRequested;

    /**
     * The lists are kept as given and read only when call runs.
     */
    PrefetchTask(DatasetCache cache, List tables, List queries, ProgressMonitor progress) {
        this.cache = cache;
        this.tables = tables;
        this.queries = queries;
        this.progress = progress;
    }

    @Override
    public Void call() throws InterruptedException {
        progress.start("Fetching table schemas");
        try {
            for (TableRef table : tables) {
                // Cancelling is checked between items and never interrupts a load under way; it
                // ends call with InterruptedException.
                check();
                progress.step("Loading " + table.getQualifiedName());
                try {
                    cache.ensureTableLoaded(table);
                } catch (RuntimeException e) {
                    Logger.warn(e, "Unable to load table " + table.getQualifiedName());
                }
            }
            for (String query : queries) {
                check();
                progress.step("Running query " + query);
                try {
                    cache.ensureSchemaLoaded(query);
                } catch (RuntimeException e) {
                    // A failed query is logged and the remaining queries still run.
                    Logger.warn(e, "Unable to run query " + query);
                }
            }
        } finally {
            // Runs on cancel and on error as well.
            progress.finish();
        }
        return null;
    }

    private void check() throws InterruptedException {
        if (cancelRequested) {
            throw new InterruptedException("Cancelled");
        }
    }
}

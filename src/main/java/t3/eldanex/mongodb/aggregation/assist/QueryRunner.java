package t3.eldanex.mongodb.aggregation.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.mongodb.client.MongoCursor;

import t3.eldanex.gui.aggregation.StageEntry;
import t3.utils.script.shell.core.ShellContext;

/**
 * Runs the included stages before one stage of a pipeline, to sample the documents that stage
 * receives.
 */
public class QueryRunner {

    private ShellContext context;
    private final Supplier<String> database;
    private final Supplier<String> collection;
    private final Supplier<Pair<Integer, List<StageEntry>>> stages;
    private MongoCursor<Document> cursor;

    /**
     * @param stages the index of the stage and the whole pipeline
     */
    public QueryRunner(ShellContext context, Supplier<String> database, Supplier<String> collection,
                       Supplier<Pair<Integer, List<StageEntry>>> stages) {
        this.context = context;
        this.database = database;
        this.collection = collection;
        this.stages = stages;
    }

    public void setContext(ShellContext context) {
        this.context = context;
    }

    /** Up to limit documents that reach the stage; empty when a stage before it does not parse. */
    public synchronized List<Document> sampleInput(int limit) {
        Pair<Integer, List<StageEntry>> pipeline = stages.get();
        List<Document> before = new ArrayList<>();
        try {
            // Only the stages before the current index, so the index must lie in 0..size; the
            // stage itself is left out.
            for (StageEntry stage : pipeline.getSecond().subList(0, pipeline.getFirst())) {
                if (stage.isIncluded()) {
                    before.add(stage.toDocument());
                }
            }
        } catch (RuntimeException e) {
            return List.of();
        }
        // The appended $limit caps how many documents the server returns.
        before.add(new Document("$limit", limit));
        // The previous sample's cursor is closed before a new one replaces it.
        close();
        // Uses the context's connection at call time, so a context set by setContext applies to
        // the next sample.
        cursor = context.getConnection().getDatabase(database.get()).getCollection(collection.get())
                .aggregate(before).cursor();
        List<Document> result = new ArrayList<>();
        cursor.forEachRemaining(result::add);
        return result;
    }

    /** Closes the cursor of the last sample. */
    public synchronized void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}

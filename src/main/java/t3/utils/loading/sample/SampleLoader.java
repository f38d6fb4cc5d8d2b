package t3.utils.loading.sample;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;

import app.utils.connman.Connection;
import mongo.utils.NamedThread;
import t3.utils.document.DocumentSample;
import t3.utils.swt.AsyncUtils;

/** Reads a random sample of a collection off the UI thread. */
public class SampleLoader {

    /** The callback gets the sample, or null and the failure, on the UI thread. */
    public void load(Connection connection, String database, String collection, int size,
            BiConsumer<DocumentSample, Throwable> callback) {
        // The aggregation blocks, so it runs on its own thread; the callback is always posted to
        // the UI thread.
        new NamedThread(() -> {
            try {
                // With $sample the server picks up to size documents at random, so two loads can
                // differ.
                List<Document> docs = connection.getDatabase(database).getCollection(collection)
                        .aggregate(List.of(new Document("$sample", new Document("size", size)))).into(new ArrayList<>());
                AsyncUtils.asyncExec(() -> callback.accept(new DocumentSample(docs), null));
            } catch (Exception e) {
                // Any failure, including an unknown database or collection, reaches the callback
                // instead of ending the thread silently.
                AsyncUtils.asyncExec(() -> callback.accept(null, e));
            }
        }, "SampleLoader").start();
    }
}

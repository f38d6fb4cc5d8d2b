package t3.eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection;

/** The parts of pasting a collection that the import service does not copy: views and indexes. */
final class CollectionCopy {

    private CollectionCopy() {
    }

    /**
     * Prepares the target of a copy: a view is re-created as a view (and true returned, nothing
     * more to copy); for a collection its indexes (but _id_) are created on the target, whose
     * documents the import service then copies; the target collection is created first, so an
     * empty one arrives too.
     */
    static boolean copyViewOrIndexes(Connection source, String sourceDb, String sourceColl, Connection target,
            String targetDb, String targetColl) {
        MongoDatabase from = source.getDatabase(sourceDb);
        MongoDatabase to = target.getDatabase(targetDb);
        // A null result, when no collection of that name exists, is handled like a collection, not
        // a view.
        Document info = from.listCollections().filter(new Document("name", sourceColl)).first();
        // A view holds no documents or indexes of its own. It is rebuilt from viewOn and its
        // pipeline, so it reads the collection of that name in the target database.
        if (info != null && "view".equals(info.getString("type"))) {
            Document options = info.get("options", Document.class);
            to.createView(targetColl, options.getString("viewOn"), options.getList("pipeline", Document.class));
            return true;
        }
        // createCollection fails when the name already exists. Creating it here lets an empty
        // source collection still appear on the target.
        if (!to.listCollectionNames().into(new ArrayList<>()).contains(targetColl)) {
            to.createCollection(targetColl);
        }
        for (Document index : from.getCollection(sourceColl).listIndexes()) {
            // The server creates _id_ on every collection by itself.
            if (!"_id_".equals(index.getString("name"))) {
                // ns names the source namespace, which would not match the target. v is left for
                // the target server to choose.
                index.remove("ns");
                index.remove("v");
                // Each index is created by its own command. A failure throws at that index, and
                // the ones before it stay created.
                to.runCommand(new Document("createIndexes", targetColl).append("indexes", List.of(index)));
            }
        }
        return false;
    }
}

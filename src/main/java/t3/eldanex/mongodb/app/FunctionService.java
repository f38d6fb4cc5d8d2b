package t3.eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Code;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.Connection;
import mongo.utils.NamedThread;
import t3.utils.swt.AsyncUtils;

/** Stored functions: the documents {_id: name, value: code} of a database's system.js. */
public class FunctionService {

    private static MongoCollection<Document> functions(Connection conn, String database) {
        return conn.getDatabase(database).getCollection("system.js");
    }

    /** The stored functions of the database, by name, with their code. */
    public List<Document> listFunctions(Connection conn, String database) {
        return functions(conn, database).find().into(new ArrayList<>());
    }

    public void saveFunction(Connection conn, String database, String name, String code) {
        // The upsert creates a missing function or replaces its code. The value is stored as BSON
        // Code, not as a string.
        functions(conn, database).replaceOne(Filters.eq("_id", name),
                new Document("_id", name).append("value", new Code(code)), new ReplaceOptions().upsert(true));
    }

    /**
     * Renames off the UI thread; onDone hears whether a function was renamed, onError the
     * failure, both on the UI thread. The progress runnable is told when the work ends.
     */
    public void renameFunction(Connection conn, String database, String oldName, String newName, Runnable progress,
            Consumer<Boolean> onDone, Consumer<Throwable> onError) {
        new NamedThread(() -> {
            try {
                MongoCollection<Document> coll = functions(conn, database);
                Document f = coll.find(Filters.eq("_id", oldName)).first();
                if (f != null) {
                    // The copy is inserted before the old one is deleted. An existing newName
                    // fails the insert on _id and keeps the old function. A failed delete leaves
                    // both.
                    coll.insertOne(new Document("_id", newName).append("value", f.get("value")));
                    coll.deleteOne(Filters.eq("_id", oldName));
                }
                // false when no function named oldName exists. Nothing is changed then.
                AsyncUtils.asyncExec(() -> onDone.accept(f != null));
            } catch (Exception e) {
                AsyncUtils.asyncExec(() -> onError.accept(e));
            } finally {
                // The finally block queues progress after onDone or onError, on success and
                // failure alike.
                AsyncUtils.asyncExec(progress);
            }
        }, "FunctionService::rename").start();
    }

    public void removeFunctions(Connection conn, String database, List<String> names, Runnable onDone,
            Consumer<Throwable> onError) {
        new NamedThread(() -> {
            try {
                // A single deleteMany call. Names not stored are ignored, and an empty list
                // deletes nothing. No progress callback is run here.
                functions(conn, database).deleteMany(Filters.in("_id", names));
                AsyncUtils.asyncExec(onDone);
            } catch (Exception e) {
                AsyncUtils.asyncExec(() -> onError.accept(e));
            }
        }, "FunctionService::remove").start();
    }
}

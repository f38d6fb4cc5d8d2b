/*
 * Renames a collection on the server from a worker job, keeping it in the same database. The nodes
 * supply the database name and the current collection name; the new namespace pairs that same
 * database name with newName.
 */
package t3.eldanex.mongodb.app;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.RenameCollectionOptions;

import org.bson.Document;

import app.utils.connman.Connection;
import t3.utils.jobs.core.WorkJob;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseNode;

class RenameCollectionTask extends WorkJob {
    final AppController controller;
    final Connection connection;
    final DatabaseNode database;
    final CollectionNode collection;
    final String newName;

    RenameCollectionTask(final AppController controller, final Connection connection, final DatabaseNode database, final CollectionNode collection,
                         final String newName) {
        super();
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.newName = newName;
    }

    @Override
    public void doWork() {
        MongoDatabase mongoDatabase = connection.getDatabase(database.getName());
        MongoCollection<Document> mongoCollection = mongoDatabase.getCollection(collection.getName());
        MongoNamespace newMongoNamespace = new MongoNamespace(database.getName(), newName);
        // With dropTarget(false) the server refuses the rename when a collection named newName
        // already exists. The driver reports this as an exception thrown from doWork, instead of
        // replacing the existing collection.
        mongoCollection.renameCollection(newMongoNamespace, new RenameCollectionOptions().dropTarget(false));
    }
}

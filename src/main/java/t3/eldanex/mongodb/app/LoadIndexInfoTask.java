/*
 * Reads the collation details of one index in a worker job and hands them back through a shared
 * one-element array instead of a return value. Only slot 0 is written. ShowIndexInfoTask reads the
 * same array, so it has to run after doWork completes.
 */
package t3.eldanex.mongodb.app;

import app.utils.connman.Connection;
import t3.utils.indexes.IndexCollationReader;
import t3.utils.jobs.core.WorkJob;

class LoadIndexInfoTask extends WorkJob {

    final AppController controller;
    final IndexCollationReader[] results;
    final Connection connection;
    final String databaseName;
    final String collectionName;
    final String indexName;

    LoadIndexInfoTask(final AppController controller, final IndexCollationReader[] results,
                      final Connection connection, final String databaseName,
                      final String collectionName, final String indexName) {
        this.controller = controller;
        this.results = results;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexName = indexName;
    }

    @Override
    public void doWork() {
        results[0] = IndexCollationReader.read(connection.getMongoClient(), databaseName, collectionName, indexName);
    }
}

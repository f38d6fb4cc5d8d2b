package mongo.utils;

import t3.utils.document.DocumentSchema;
import t3.utils.sqlexport.model.Table;

/**
 * Receives the result of a schema scan: the schema, its table form and the documents read.
 */
@FunctionalInterface
public interface SchemaConsumer {

    void accept(DocumentSchema schema, Table table, int documentCount);
}

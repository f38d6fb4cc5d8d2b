package t3.utils.script.query.builder;

import t3.utils.json.QueryParseException;
import t3.utils.query.model.MongoQuery;

/**
 * Builds the query that a script statement describes.
 */
public interface QueryBuilder {

    MongoQuery create() throws QueryParseException;
}

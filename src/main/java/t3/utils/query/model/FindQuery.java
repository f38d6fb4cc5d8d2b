package t3.utils.query.model;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import mongo.utils.QueryFormatter;
import t3.utils.json.QueryParseException;
import t3.utils.json.QueryParseException.Part;

/**
 * A find query: filter, projection, sort, skip and limit, built from their JSON texts; after it
 * ran it also holds its cursor.
 */
public class FindQuery extends MongoQuery {

    private String queryJson = "{}";
    private Document filter = new Document();
    private Document projection;
    private Document sort;
    private int skip;
    private int limit;
    private MongoCursor<Document> cursor;

    private FindQuery(String databaseName, String collectionName) {
        super(databaseName, collectionName);
    }

    public static FindQuery create(String databaseName, String collectionName) {
        return new FindQuery(databaseName, collectionName);
    }

    private static Document parse(Part part, String json) throws QueryParseException {
        if (json == null || json.isBlank()) {
            return null;
        }
        try {
            return Document.parse(json);
        } catch (RuntimeException e) {
            throw QueryParseException.of(part, e);
        }
    }

    /** Sets the filter and the projection; blank text means none. */
    public FindQuery setQuery(String filterJson, String projectionJson) throws QueryParseException {
        Document parsed = parse(Part.QUERY, filterJson);
        this.queryJson = filterJson == null || filterJson.isBlank() ? "{}" : filterJson;
        this.filter = parsed == null ? new Document() : parsed;
        this.projection = parse(Part.PROJECTION, projectionJson);
        return this;
    }

    public FindQuery setSort(String json) throws QueryParseException {
        this.sort = parse(Part.SORT, json);
        return this;
    }

    public FindQuery setSortDocument(Document sort) {
        this.sort = sort;
        return this;
    }

    public FindQuery setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public FindQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getQueryJson() {
        return queryJson;
    }

    public Document getFilter() {
        return filter;
    }

    public Document getProjection() {
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public boolean hasProjection() {
        return projection != null && !projection.isEmpty();
    }

    public boolean hasSort() {
        return sort != null && !sort.isEmpty();
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public boolean hasCursor() {
        return cursor != null;
    }

    public MongoCursor<Document> getCursor() {
        return cursor;
    }

    public void setCursor(MongoCursor<Document> cursor) {
        this.cursor = cursor;
    }

    /** The query as a shell command. */
    public String serialize() {
        return QueryFormatter.format(getCollectionName(), filter.toJson(), projection == null ? "{}" : projection.toJson(),
                sort == null ? "{}" : sort.toJson(), skip, limit);
    }
}

package t3.utils.query.results;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import org.bson.Document;

import app.utils.connman.Connection;

/**
 * A find: filter, projection (null for whole documents), sort, skip and limit (0 for none).
 */
public final class DocumentResult extends QueryResult {
    private final Document filter;
    private final Document projection;
    private final Document sort;
    private final int skip;
    private final int limit;

    public DocumentResult(Connection connection, String databaseName, String collectionName, Document filter,
            Document projection, Document sort, int skip, int limit) {
        super(connection, databaseName, collectionName);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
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

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public MongoCursor<Document> execute() {
        FindIterable<Document> find = collection().find(filter).projection(projection).sort(sort).skip(skip).limit(limit);
        return find.iterator();
    }

    @Override
    protected Document command() {
        Document find = new Document("find", getCollectionName()).append("filter", filter).append("sort", sort);
        if (projection != null) {
            find.append("projection", projection);
        }
        return find.append("skip", skip).append("limit", limit);
    }

    @Override
    protected String shellCall() {
        return "find(" + filter.toJson(SHELL) + (projection == null ? "" : ", " + projection.toJson(SHELL)) + ")"
                + (sort.isEmpty() ? "" : ".sort(" + sort.toJson(SHELL) + ")") + tail(".skip(%d)", ".limit(%d)") + ";";
    }

    @Override
    protected String pythonCall() {
        return "find(" + loads(filter.toJson()) + (projection == null ? "" : ", " + loads(projection.toJson())) + ")"
                + (sort.isEmpty() ? "" : ".sort(list(" + loads(sort.toJson()) + ".items()))") + tail(".skip(%d)", ".limit(%d)");
    }

    @Override
    protected String javaCall() {
        return "FindIterable<Document> result = collection.find(" + parse(filter) + ")"
                + (projection == null ? "" : "\n    .projection(" + parse(projection) + ")")
                + (sort.isEmpty() ? "" : "\n    .sort(" + parse(sort) + ")") + tail("\n    .skip(%d)", "\n    .limit(%d)") + ";";
    }

    private String tail(String skipFormat, String limitFormat) {
        return (skip > 0 ? String.format(skipFormat, skip) : "") + (limit > 0 ? String.format(limitFormat, limit) : "");
    }
}

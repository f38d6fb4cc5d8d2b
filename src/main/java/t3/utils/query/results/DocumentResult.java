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
    public String toShellCode() {
        StringBuilder code = new StringBuilder(shellCollection()).append(".find(").append(filter.toJson(SHELL));
        if (projection != null) {
            code.append(", ").append(projection.toJson(SHELL));
        }
        code.append(")");
        if (!sort.isEmpty()) {
            code.append(".sort(").append(sort.toJson(SHELL)).append(")");
        }
        if (skip > 0) {
            code.append(".skip(").append(skip).append(")");
        }
        if (limit > 0) {
            code.append(".limit(").append(limit).append(")");
        }
        return code.append(";").toString();
    }
}

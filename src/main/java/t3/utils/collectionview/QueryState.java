package t3.utils.collectionview;

import java.time.Instant;
import java.util.Objects;

import org.bson.Document;

import t3.eldanex.gui.history.QueryItem;

/**
 * A find query of a collection tab: filter, projection, sort, skip and limit, kept as JSON. Equal
 * when all five are equal, whenever the query ran.
 */
public class QueryState extends QueryItem {

    private final String query;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;

    /**
     * @param json the query as written by the collection tab, or null for the empty query
     */
    public QueryState(String json) {
        super(json, null);
        // A null json yields the defaults below: "{}" for filter, projection and sort, 0 for skip
        // and limit, no timestamp.
        Document doc = json == null ? new Document() : Document.parse(json);
        query = doc.get(QueryField.QUERY.getFieldValue(), "{}");
        projection = doc.get(QueryField.PROJECTION.getFieldValue(), "{}");
        sort = doc.get(QueryField.SORT.getFieldValue(), "{}");
        // Cast to Number, not Integer, because a parsed value may come back as Integer or Long.
        skip = ((Number) doc.get(QueryField.SKIP.getFieldValue(), 0)).intValue();
        limit = ((Number) doc.get(QueryField.LIMIT.getFieldValue(), 0)).intValue();
        // Epoch milliseconds; when absent the timestamp stays null.
        Number timestamp = (Number) doc.get(QueryField.TIMESTAMP.getFieldValue());
        setTimestamp(timestamp == null ? null : Instant.ofEpochMilli(timestamp.longValue()));
    }

    public String getQuery() {
        return query;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    /** The filter, followed by the options that differ from their defaults, one per line. */
    public String getQueryText() {
        StringBuilder text = new StringBuilder(query);
        // Only spaces are stripped, so "{ }" counts as the default but "{\n}" is still shown.
        if (!"{}".equals(projection.replace(" ", ""))) {
            text.append("\nprojection: ").append(projection);
        }
        if (!"{}".equals(sort.replace(" ", ""))) {
            text.append("\nsort: ").append(sort);
        }
        // Zero means no skip or limit, so it is left out, e.g. filter {a:1}, sort {b:-1}, limit 10
        // gives "{a:1}\nsort: {b:-1}\nlimit: 10".
        if (skip > 0) {
            text.append("\nskip: ").append(skip);
        }
        if (limit > 0) {
            text.append("\nlimit: ").append(limit);
        }
        return text.toString();
    }

    @Override
    public boolean matches(String search) {
        // Case-insensitive substring match over the text built above, in addition to the inherited
        // match.
        return super.matches(search) || getQueryText().toLowerCase().contains(search.toLowerCase());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueryState)) {
            return false;
        }
        QueryState other = (QueryState) o;
        // Raw strings are compared, so "{}" and "{ }" make two unequal states.
        return query.equals(other.query) && projection.equals(other.projection) && sort.equals(other.sort)
                && skip == other.skip && limit == other.limit;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal states hash alike.
        return Objects.hash(query, projection, sort, skip, limit);
    }

    @Override
    public String toString() {
        return getQueryText();
    }
}

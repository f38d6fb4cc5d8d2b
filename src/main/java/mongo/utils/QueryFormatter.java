package mongo.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes a find query as a mongo shell command.
 */
public final class QueryFormatter {
    private QueryFormatter() {
    }

    /**
     * For example db.getCollection("users").find({ "a" : 1 }).sort({ "b" : -1 }).limit(10); empty
     * parts, a zero skip and a zero limit are left out.
     */
    public static String formatFindQuery(String collection, String query, String projection, String sort, int skip, int limit) {
        StringBuilder b = new StringBuilder("db.getCollection(\"")
                .append(collection.replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\").find(")
                .append(StringUtils.isBlank(query) ? "{}" : query.trim());
        if (StringUtils.isNotBlank(projection)) {
            b.append(", ").append(projection.trim());
        }
        b.append(")");
        if (StringUtils.isNotBlank(sort)) {
            b.append(".sort(").append(sort.trim()).append(")");
        }
        // A negative skip or limit is left out, like zero.
        if (skip > 0) {
            b.append(".skip(").append(skip).append(")");
        }
        if (limit > 0) {
            b.append(".limit(").append(limit).append(")");
        }
        return b.append(";").toString();
    }

    public static String format(String collection, String query, String projection, String sort, int skip, int limit) {
        return formatFindQuery(collection, query, projection, sort, skip, limit);
    }
}

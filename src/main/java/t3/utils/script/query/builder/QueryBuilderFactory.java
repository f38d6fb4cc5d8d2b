/*
 * Checks whether a parsed statement is a find chain and turns its calls into a FindQuery. The
 * builder is a lambda, so nothing is read or parsed until create is called. Create then walks the
 * statement's calls in chain order, passing each known method's argument text to the matching
 * FindQuery setter.
 */
package t3.utils.script.query.builder;

import t3.utils.json.QueryParseException;
import t3.utils.query.model.FindQuery;
import t3.utils.script.parser.grammar.StatementContext;

/**
 * Turns find statements ({@code db.c.find(filter, projection).sort(..).skip(n).limit(n)}) into
 * queries.
 */
public class QueryBuilderFactory {

    /**
     * A statement with no calls gives false; otherwise only the first call's name decides, so
     * find(...).count() still counts as a find statement.
     */
    public static boolean isFindStatement(StatementContext statement) {
        return !statement.getCalls().isEmpty() && "find".equals(statement.getCalls().get(0).method);
    }

    public QueryBuilder createBuilder(StatementContext statement) {
        return () -> {
            FindQuery query = FindQuery.create(null, statement.getCollection());
            for (StatementContext.Call call : statement.getCalls()) {
                // A call with no arguments passes null, so limit() reaches number with null and
                // sets a limit of 0.
                String first = call.arguments.isEmpty() ? null : call.arguments.get(0);
                switch (call.method) {
                    case "find":
                        // The second argument, when present, is the projection text; any further
                        // arguments are ignored.
                        query.setQuery(first, call.arguments.size() > 1 ? call.arguments.get(1) : null);
                        break;
                    case "sort":
                        query.setSort(first);
                        break;
                    case "skip":
                        query.setSkip(number(first));
                        break;
                    case "limit":
                        query.setLimit(number(first));
                        break;
                    // Any other method name in the chain is skipped without an error, so the query
                    // is built from the recognised calls alone.
                    default:
                        break;
                }
            }
            return query;
        };
    }

    /**
     * Parses a skip or limit argument. Null gives 0, and surrounding whitespace is trimmed, so "
     * 20 " gives 20. Text that is not an int, such as "10.5" or a value past Integer.MAX_VALUE,
     * raises QueryParseException for the query part with position -1.
     */
    private static int number(String text) throws QueryParseException {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new QueryParseException(QueryParseException.Part.QUERY, "Not a number: " + text, -1);
        }
    }
}

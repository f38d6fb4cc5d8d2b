package t3.utils.json;

import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A filter, projection or sort that is not valid JSON; says which of them and where.
 */
public class QueryParseException extends Exception {

    /** The part of a find query the error is in. */
    public enum Part { QUERY, PROJECTION, SORT }

    /**
     * Takes the number after "position " in a parser message. For example, "... at position 12"
     * gives offset 12.
     */
    private static final Pattern POSITION = Pattern.compile("position (\\d+)");
    private final Part part;
    private final int errorOffset;

    public QueryParseException(Part part, String message, int errorOffset) {
        super(message);
        this.part = part;
        this.errorOffset = errorOffset;
    }

    /** Wraps a parser error, taking the position from its message when it names one. */
    public static QueryParseException of(Part part, RuntimeException cause) {
        // A null message becomes "null", which names no position, so the offset is -1.
        Matcher matcher = POSITION.matcher(String.valueOf(cause.getMessage()));
        return new QueryParseException(part, "Invalid " + part.name().toLowerCase() + ": " + cause.getMessage(),
                matcher.find() ? Integer.parseInt(matcher.group(1)) : -1);
    }

    /** Where the error is in the text, or -1 when unknown. */
    public int getErrorOffset() {
        return errorOffset;
    }

    /** Hands the error to the handler of its part. */
    public void dispatch(Consumer<QueryParseException> query, Consumer<QueryParseException> projection,
                         Consumer<QueryParseException> sort) {
        (part == Part.QUERY ? query : part == Part.PROJECTION ? projection : sort).accept(this);
    }
}

package t3.utils.validation;

/**
 * A part of a query that is not valid JSON.
 */
public class QueryValidationException extends Exception {

    public QueryValidationException(String part, Exception cause) {
        // The message names the part, as in "Invalid sort: …", and the parser's exception stays as
        // the cause.
        super("Invalid " + part + ": " + cause.getMessage(), cause);
    }
}

package t3.utils.sql.clause.errors;

import t3.utils.parsing.ParseException;

/**
 * A SQL statement that is not valid, or that cannot be run on MongoDB.
 */
public class SqlSyntaxException extends ParseException {

    public SqlSyntaxException(String message) {
        // Without a known position the error is reported at position 0.
        this(message, 0);
    }

    public SqlSyntaxException(String message, int position) {
        super(message, position);
    }
}

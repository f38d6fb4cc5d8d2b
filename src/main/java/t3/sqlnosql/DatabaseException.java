package t3.sqlnosql;

/**
 * A failed call to the SQL database.
 */
public class DatabaseException extends RuntimeException {

    /**
     * Unchecked so metadata calls need no throws clause; the cause may be null.
     */
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

package app.utils.connman;

/**
 * Raised when a connection to MongoDB cannot be opened or used.
 */
public class ConnectionException extends Exception {

    /**
     * For failures without an underlying exception.
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

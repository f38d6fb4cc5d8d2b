package t3.utils.json;

/** Text that does not parse as (shell-style) JSON. */
public class InvalidJsonException extends Exception {

    /**
     * The cause may be null when the check fails without an underlying exception.
     */
    public InvalidJsonException(String message, Throwable cause) {
        super(message, cause);
    }
}

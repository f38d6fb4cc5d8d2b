package t3.utils.text;

/**
 * Text that should hold a document could not be read as one.
 */
public class DocumentParseException extends Exception {

    /**
     * The cause carries the underlying parser's error.
     */
    public DocumentParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

package t3.utils.errors;

/** Text that should be a document could not be read as one. */
public class DocumentException extends Exception {

    /**
     * The cause keeps the underlying error that stopped the read.
     */
    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}

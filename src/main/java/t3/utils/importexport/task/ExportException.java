package t3.utils.importexport.task;

/**
 * A source or target of a transfer that cannot go on.
 */
public class ExportException extends RuntimeException {

    public ExportException(String message) {
        super(message);
    }

    /**
     * The cause's message becomes its own, so the underlying reason is shown.
     */
    public ExportException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

package t3.utils.export.failure;

/**
 * A value or row that could not be exported.
 */
public class ExportFailure extends Exception {

    /**
     * A checked exception, so callers must catch or declare it. It carries only a message.
     */
    public ExportFailure(String message) {
        super(message);
    }
}

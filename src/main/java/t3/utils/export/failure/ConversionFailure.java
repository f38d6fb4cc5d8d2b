package t3.utils.export.failure;

/**
 * A conversion between two types that is not supported at all.
 */
public class ConversionFailure extends ExportFailure {

    /**
     * Catching ExportFailure also handles this with the other export failures.
     */
    public ConversionFailure(String message) {
        super(message);
    }
}

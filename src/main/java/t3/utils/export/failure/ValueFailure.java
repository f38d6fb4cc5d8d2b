package t3.utils.export.failure;

/**
 * A value that does not fit the type it is converted to, e.g. "abc" as a number.
 */
public class ValueFailure extends ExportFailure {

    /**
     * The message goes to ExportFailure as given; nothing is added to it.
     */
    public ValueFailure(String message) {
        super(message);
    }
}

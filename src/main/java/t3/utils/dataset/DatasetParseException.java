package t3.utils.dataset;

/**
 * A model file that cannot be read as a migration.
 */
public class DatasetParseException extends Exception {

    /**
     * The cause is null when the text parses but the model lacks required content.
     */
    public DatasetParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

package t3.utils.parsing;

/**
 * Text that could not be parsed, with the offset of the fault in that text.
 */
public class ParseException extends Exception {
    private final int position;

    public ParseException(String message, int position) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

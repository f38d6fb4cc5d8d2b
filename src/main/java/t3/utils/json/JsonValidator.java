package t3.utils.json;

/** Checks JSON text typed by the user. */
public interface JsonValidator {

    /** True when the text is valid; otherwise the exception says what is wrong. */
    boolean validateJson(String json) throws InvalidJsonException;
}

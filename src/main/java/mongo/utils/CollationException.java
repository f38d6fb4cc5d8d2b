/*
 * Checked exception for invalid collation options; holds the message used for bad strength values.
 */
package mongo.utils;

public class CollationException extends Exception {
    public static final String STRENGTH_ERROR_MESSAGE = "Collation's \"strength\" option value must be an integer value between 1 and 5";
    public CollationException(String message){
        super(message);
    }
}

package t3.utils.validation;

/**
 * Accepts a whole number of at least one, as typed in a number field.
 */
public class InputValidator
{
    public boolean isValid( String value )
    {
        try
        {
            // Spaces are trimmed; 0, negative numbers and numbers beyond int range fail.
            return Integer.parseInt( value.trim() ) >= 1;
        }
        catch ( NumberFormatException e )
        {
            return false;
        }
    }
}

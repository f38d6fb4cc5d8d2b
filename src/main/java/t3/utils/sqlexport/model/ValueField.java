package t3.utils.sqlexport.model;

/**
 * Column that holds the value of a key/value pair.
 */
public final class ValueField extends ExportField
{
    private ValueField()
    {
        // Fixed column name; the private constructor leaves create() as the only way in.
        super( "VALUE" );
    }

    public static ValueField create()
    {
        return new ValueField();
    }
}

package t3.utils.sqlexport.model;

/**
 * Column that holds the key of a key/value pair.
 */
public final class KeyField extends ExportField
{
    /**
     * Private so instances come from create(); each call gives a new one.
     */
    private KeyField()
    {
        super( "KEY" );
    }

    public static KeyField create()
    {
        return new KeyField();
    }
}

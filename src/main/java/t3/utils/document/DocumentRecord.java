package t3.utils.document;

import java.util.List;

/**
 * A document that is read by field paths and edited by position.
 */
public class DocumentRecord extends Document
{
    /**
     * The value at the path of field names, e.g. [address, city]; null when a field is missing.
     */
    public Object getNestedValue( List<String> path )
    {
        // An empty path returns this record's own value.
        DocumentValue value = this;
        for ( String name : path )
        {
            value = value.get( name );
            // A missing field at any depth ends the walk, so [a, b] gives null when a is absent.
            if ( value == null )
            {
                return null;
            }
        }
        return value.getValue();
    }

    public void insert( int index, DocumentValue field )
    {
        add( index, field );
    }
}

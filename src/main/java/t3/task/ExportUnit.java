/*
 * Builds import units from their map form and defines the map round trip that they share. create
 * picks a factory by a type string taken from the argument, or else from the map's "type" entry.
 * copy relies on toMap producing a map that create can read back.
 */
package t3.task;

import java.util.Map;

import t3.utils.export.units.ImportUnit;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.export.units.DcsUnit;
import t3.utils.export.config.ImportConfig;
import t3.utils.export.units.JsonImportUnit;
import t3.utils.export.units.SqlImportUnit;

public abstract class ExportUnit
{
    public static ExportUnit create( String type, Map m )
    {
        // A null type falls back to the map's "type" entry, and if that entry is also absent
        // creation fails with IllegalStateException.
        if ( type == null )
        {
            if ( (type = (String) m.get( "type" )) == null )
            {
                throw new IllegalStateException();
            }
        }

        final ExportUnit unit;

        if ( type.equals( "BSONImportUnit" ) )
        {
            unit = ImportUnit.fromMap( m );
        }
        else if ( type.equals( "CSVImportUnit" ) )
        {
            unit = ImportConfig.fromMap( m );
        }
        else if ( type.equals( "CollectionImportUnit" ) )
        {
            unit = CollectionImportUnit.fromMap( m );
        }
        else if ( type.equals( "DCSUnit" ) )
        {
            unit = DcsUnit.fromMap( m );
        }
        else if ( type.equals( "JSONImportUnit" ) )
        {
            unit = JsonImportUnit.fromMap( m );
        }
        else if ( type.equals( "SqlImportUnit" ) )
        {
            unit = SqlImportUnit.fromMap( m );
        }
        else
        {
            // Any type string not matched above, including one that differs only in case, is
            // rejected with the type as the message.
            throw new IllegalStateException( type );
        }

        return unit;
    }

    public abstract Map toMap();

    /**
     * This text provides a human-readable summary of this {@link ExportUnit}'s function when displayed
     * in places an overview of this {@link ExportUnit} is expected.
     *
     * @return The summary string.
     */
    public abstract String getSummary();

    public ExportUnit copy()
    {
        return create( null, toMap() );
    }
}

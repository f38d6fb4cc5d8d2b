/*
 * Describes one import of a JSON source into one database collection as a task unit, and turns it
 * into a plain map and back so it can be stored and rebuilt. fromMap reads the same keys that
 * toMap writes, apart from the type key, which fromMap ignores.
 */
package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;

import t3.task.ExportUnit;
import t3.utils.export.ImportSource;
import t3.utils.export.config.ImportTarget;

/**
 * One JSON source (file or clipboard content) imported into one target collection.
 */
public class JsonImportUnit extends ExportUnit
{
    private final boolean validateJson;
    private final ImportTarget target;
    private final ImportSource source;

    public JsonImportUnit( boolean validateJson, ImportTarget target, ImportSource source )
    {
        this.validateJson = validateJson;
        this.target = target;
        this.source = source;
    }

    public static JsonImportUnit fromMap( Map m )
    {
        // Validation is on only when the map holds a Boolean true; a missing key or the string
        // "true" gives false.
        return new JsonImportUnit( Boolean.TRUE.equals( m.get( "validateJson" ) ),
                ImportTarget.fromMap( (Map) m.get( "target" ) ), ImportSource.fromMap( (Map) m.get( "source" ) ) );
    }

    public ImportTarget getTarget()
    {
        return target;
    }

    public ImportSource getSource()
    {
        return source;
    }

    @Override
    public Map toMap()
    {
        Map m = new HashMap();
        m.put( "type", "JSONImportUnit" );
        m.put( "validateJson", validateJson );
        m.put( "target", target.toMap() );
        m.put( "source", source.toMap() );
        return m;
    }

    @Override
    public String getSummary()
    {
        // Reads as the source's string form, an arrow, then database and collection joined by a
        // dot.
        return source + " \u2192 " + target.getDatabaseName() + "." + target.getCollectionName();
    }
}

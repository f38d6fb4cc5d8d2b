/*
 * Holds a comparison between two namespaces, each on its own connection. It is saved to a map
 * under the type tag "DCSUnit" and read back by fromMap. The namespaces are stored as the
 * "database.collection" strings given, without being split into database and collection.
 */
package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.task.ExportUnit;

/**
 * A comparison of a source collection with a target collection, on their connections.
 */
public class DcsUnit extends ExportUnit
{
    private final UUID sourceConnectionId;
    private final UUID targetConnectionId;
    private final String source;
    private final String target;

    /**
     * @param source the source namespace, "database.collection"
     * @param target the target namespace, "database.collection"
     */
    public DcsUnit( UUID sourceConnectionId, UUID targetConnectionId, String source, String target )
    {
        this.sourceConnectionId = sourceConnectionId;
        this.targetConnectionId = targetConnectionId;
        this.source = source;
        this.target = target;
    }

    public static DcsUnit fromMap( Map m )
    {
        // Both connection ids must be present as UUID strings, or UUID.fromString throws. The
        // namespaces are read as they are and may be null.
        return new DcsUnit( UUID.fromString( (String) m.get( "sourceConnectionId" ) ), UUID.fromString( (String) m.get( "targetConnectionId" ) ),
                (String) m.get( "source" ), (String) m.get( "target" ) );
    }

    public UUID getSourceConnectionId()
    {
        return sourceConnectionId;
    }

    public UUID getTargetConnectionId()
    {
        return targetConnectionId;
    }

    @Override
    public Map toMap()
    {
        Map m = new HashMap();
        m.put( "type", "DCSUnit" );
        // A null connection id throws NullPointerException here.
        m.put( "sourceConnectionId", sourceConnectionId.toString() );
        m.put( "targetConnectionId", targetConnectionId.toString() );
        m.put( "source", source );
        m.put( "target", target );
        return m;
    }

    @Override
    public String getSummary()
    {
        // Example: "a.x" and "b.y" give "a.x ↔ b.y", using the two-way arrow U+2194.
        return source + " \u2194 " + target;
    }
}

/*
 * Holds a copy from one collection to another: the connection id, database and collection on each
 * side, plus how documents are inserted. toMap writes every field under a fixed key with the type
 * tag "CollectionImportUnit". fromMap reads the same keys back, turning the ids into UUIDs and the
 * method name into its enum constant. All fields are final, so a unit never changes after
 * construction.
 */
package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.task.ExportUnit;
import t3.utils.export.ExportInsertionMethod;

/**
 * Copy of one collection into a collection of the same or another connection.
 */
public class CollectionImportUnit extends ExportUnit
{
    private final UUID sourceConnectionId;
    private final String sourceDatabase;
    private final String sourceCollection;
    private final UUID targetConnectionId;
    private final String targetDatabase;
    private final String targetCollection;
    private final ExportInsertionMethod insertionMethod;

    public CollectionImportUnit( UUID sourceConnectionId, String sourceDatabase, String sourceCollection, UUID targetConnectionId,
            String targetDatabase, String targetCollection, ExportInsertionMethod insertionMethod )
    {
        this.sourceConnectionId = sourceConnectionId;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.targetConnectionId = targetConnectionId;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.insertionMethod = insertionMethod;
    }

    public static CollectionImportUnit fromMap( Map m )
    {
        // Every key written by toMap must be present. A missing connection id or insertion method
        // makes UUID.fromString or valueOf throw, and an insertion method name that is not a
        // constant of the enum makes valueOf throw IllegalArgumentException.
        return new CollectionImportUnit( UUID.fromString( (String) m.get( "sourceConnectionId" ) ), (String) m.get( "sourceDatabase" ),
                (String) m.get( "sourceCollection" ), UUID.fromString( (String) m.get( "targetConnectionId" ) ),
                (String) m.get( "targetDatabase" ), (String) m.get( "targetCollection" ),
                ExportInsertionMethod.valueOf( (String) m.get( "insertionMethod" ) ) );
    }

    public UUID getSourceConnectionId()
    {
        return sourceConnectionId;
    }

    public String getSourceDatabase()
    {
        return sourceDatabase;
    }

    public String getSourceCollection()
    {
        return sourceCollection;
    }

    public UUID getTargetConnectionId()
    {
        return targetConnectionId;
    }

    public String getTargetDatabase()
    {
        return targetDatabase;
    }

    public String getTargetCollection()
    {
        return targetCollection;
    }

    public ExportInsertionMethod getInsertionMethod()
    {
        return insertionMethod;
    }

    @Override
    public Map toMap()
    {
        Map m = new HashMap();
        // fromMap does not read this tag.
        m.put( "type", "CollectionImportUnit" );
        // Ids are stored as strings and the method as its enum name, the forms fromMap parses; a
        // null id or null method here throws NullPointerException.
        m.put( "sourceConnectionId", sourceConnectionId.toString() );
        m.put( "sourceDatabase", sourceDatabase );
        m.put( "sourceCollection", sourceCollection );
        m.put( "targetConnectionId", targetConnectionId.toString() );
        m.put( "targetDatabase", targetDatabase );
        m.put( "targetCollection", targetCollection );
        m.put( "insertionMethod", insertionMethod.name() );
        return m;
    }

    @Override
    public String getSummary()
    {
        // Example: db1.users copied to db2.users gives "db1.users → db2.users", with U+2192 as the
        // arrow; connections are not shown.
        return sourceDatabase + "." + sourceCollection + " \u2192 " + targetDatabase + "." + targetCollection;
    }
}

/*
 * Holds the database and collection that a connection-scoped source reads, and builds the shared
 * parts of display names, serialized maps and equality from them. Subclasses add their own type
 * tag and fields to toMap, equals and hashCode on top of what these methods return. The database
 * is fixed at construction, while the collection name can be changed through setCollectionName.
 */
package t3.utils.export.source;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A connection source within one collection.
 */
public abstract class CollectionScopedSource extends DescribedConnectionSource implements ScannableExportSource
{
    protected final String databaseName;
    protected String collectionName;

    /**
     * Used by display names here and in subclasses. Example: connection A, database shop and
     * collection orders display as "A > shop > orders".
     */
    protected final String separator = " > ";

    public CollectionScopedSource( UUID connectionId, String databaseName, String collectionName )
    {
        super( connectionId );
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    @Override
    public String getDatabaseName()
    {
        return databaseName;
    }

    @Override
    public String getCollectionName()
    {
        return collectionName;
    }

    public void setCollectionName( String collectionName )
    {
        this.collectionName = collectionName;
    }

    /** Whether this source reads the given collection of the given connection. */
    public boolean isSameCollection( UUID connectionId, String databaseName, String collectionName )
    {
        // Uses Objects.equals, so a null value on both sides counts as a match.
        return Objects.equals( getConnectionId(), connectionId ) && Objects.equals( this.databaseName, databaseName )
            && Objects.equals( getCollectionName(), collectionName );
    }

    @Override
    public String getDisplayName()
    {
        return getConnectionName() + separator + databaseName + separator + collectionName;
    }

    @Override
    public Map toMap()
    {
        Map result = super.toMap();
        result.put( "databaseName", databaseName );
        result.put( "collectionName", collectionName );
        return result;
    }

    @Override
    public boolean equals( Object o )
    {
        return super.equals( o ) && Objects.equals( databaseName, ( (CollectionScopedSource) o ).databaseName )
            && Objects.equals( collectionName, ( (CollectionScopedSource) o ).collectionName );
    }

    @Override
    public int hashCode()
    {
        // Combines the same fields that equals compares, so equal sources give equal hashes.
        return Objects.hash( super.hashCode(), databaseName, collectionName );
    }
}

package t3.utils.export.source;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.LabelProvider;

/**
 * Contract shared by all export sources. The map from toMap is what the fromMap and deserialize
 * factories read back.
 */
public interface ExportSource extends LabelProvider
{
    boolean isCollection();

    /**
     * Whether this source is defined by a custom query.
     * Defaults to false.
     */
    default boolean isCustomQuery()
    {
        return false;
    }

    /**
     * Returns the query text.
     * Defaults to null, overridden if {@code isCustomQuery()} returns true.
     */
    default String getQueryText()
    {
        return null;
    }

    /**
     * Returns the serialized query.
     * Defaults to null, overridden if {@code isCustomQuery()} returns true.
     */
    default String getSerializedQuery() throws Exception
    {
        return null;
    }

    String getSummary();

    String getDisplayName();

    UUID getConnectionId();

    String getDatabaseName();

    String getCollectionName();

    String getTitle();

    String getTitleDetail();

    Path getOutputPath( String packageName );

    default boolean isNonSaveable()
    {
        return false;
    }

    /**
     * The "type" entry written here selects the factory that rebuilds the source.
     */
    Map toMap();

    default String getTableName()
    {
        return "table_name";
    }

    /**
     * Implementations may return null (StaleSource) or an empty list when no connection is
     * available.
     */
    List getPreview();

    default boolean isValid()
    {
        return true;
    }

    boolean isQueryBased();

    boolean isNested();

    /**
     * Defaults to the display name.
     */
    @Override
    default String getLabel()
    {
        return getDisplayName();
    }
}

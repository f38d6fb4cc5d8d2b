package t3.utils.export.source;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.display.DisplayState;
import t3.sqlnosql.SqlFormat;
import t3.utils.export.ContentPiece;
import t3.utils.export.LabelProvider;
import t3.utils.transfer.input.document.DocumentSource;

/**
 * Contract shared by all export sources. The map from toMap is what the fromMap and deserialize
 * factories read back.
 */
public interface ExportSource extends LabelProvider, ContentPiece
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

    /**
     * A short label of the kind of source, such as "Find query".
     */
    String getTypeLabel();

    @Override
    default String getAdditionalInfo()
    {
        return getTypeLabel();
    }

    /**
     * The kind of source, as saved under the "type" key of toMap.
     */
    default ExportSourceType getSourceType()
    {
        return ExportSourceType.valueOf( (String) toMap().get( "type" ) );
    }

    /**
     * The SQL dialect of a SQL source; null for MongoDB sources.
     */
    default SqlFormat getSourceDialect()
    {
        return null;
    }

    /**
     * A stale source was saved but can no longer be resolved, and cannot be exported.
     */
    default boolean isStale()
    {
        return false;
    }

    /**
     * Whether the source is written to a single file rather than to a folder of files.
     */
    default boolean isArchive()
    {
        return isCollection();
    }

    default boolean supportsSampledScan()
    {
        return isCollection();
    }

    default boolean supportsFullScan()
    {
        return isCollection();
    }

    /**
     * The documents read when the fields of the source are scanned, or null when it cannot be
     * scanned now.
     */
    default DocumentSource createSourceWithOptions( DisplayState state )
    {
        return null;
    }
}

/*
 * Stands in for a saved export source rebuilt by BaseExportSource.deserialize, keeping only the
 * texts saved with it. Its display name, title and additional info come from those stored strings
 * rather than from a live connection. nonSaveable is set, and the methods that would produce data,
 * paths or previews return null.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import t3.eldanex.gui.display.DisplayState;
import t3.utils.transfer.input.document.DocumentSource;

/**
 * A non-saveable placeholder for a stale source; it provides no data.
 */
public class StaleSource extends BaseExportSource
{
    private String sourceString;
    private String title;
    private String additionalInfo;

    public StaleSource(
        String sourceString, String connectionId, String databaseName, String collectionName,
        String additionalInfo, String title )
    {
        // A null id stays null and any other text is parsed as a UUID, which throws
        // IllegalArgumentException for a malformed one.
        super( connectionId != null ? UUID.fromString( connectionId ) : null,
               databaseName, collectionName );
        this.sourceString = sourceString;
        this.title = title;
        this.additionalInfo = additionalInfo;
        // Makes isNonSaveable return true, a flag BaseExportSource leaves false.
        nonSaveable = true;
    }

    @Override
    public DocumentSource createSource()
    {
        // stale, does nothing
        return null;
    }

    @Override
    public boolean isCollection()
    {
        // stale, does nothing
        return false;
    }

    @Override
    public String getSummary()
    {
        // stale, does nothing
        return null;
    }

    @Override
    public String getDisplayName()
    {
        return sourceString;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getTitleDetail()
    {
        // stale, does nothing
        return null;
    }

    @Override
    public Path getOutputPath( String packageName )
    {
        // stale, does nothing
        return null;
    }

    @Override
    public DocumentSource createSourceWithOptions( DisplayState data )
    {
        // stale, does nothing
        return null;
    }

    @Override
    public List getPreview()
    {
        // stale, does nothing
        return null;
    }

    @Override
    public String getTypeLabel()
    {
        // Example: saved info "Find query" is labelled "Find query (Stale)".
        return additionalInfo + " (Stale)";
    }

    @Override
    public String getAdditionalInfo()
    {
        // Returns the raw saved text rather than the labelled one, so toMap saves it again without
        // the (Stale) suffix.
        return additionalInfo;
    }

    @Override
    public boolean isStale()
    {
        return true;
    }
}

/*
 * Describes a saved restore of one BSON archive unit into one connection, and can be stored as a
 * map and rebuilt from it. The task reports one unit and one connection and opens its own tab when
 * registered. On run it hands itself to the application's BSON import with a no-op callback and
 * default export options.
 */
package t3.task;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskType2;
import t3.core.ImportRequest;
import t3.utils.export.ExportOptions;
import t3.utils.export.units.ImportUnit;
import t3.utils.importexport.ExportContext;
import t3.utils.state.PersistedState;

/**
 * Saved restore of a mongodump archive into one connection.
 */
public class BsonArchiveImportTask extends ImportTask implements ImportRequest
{
    private final ImportUnit unit;
    private final UUID connectionId;

    public BsonArchiveImportTask( String name, ImportUnit unit, UUID connectionId )
    {
        super( name );
        this.unit = unit;
        this.connectionId = connectionId;
    }

    /**
     * Rebuilds a task from a map written by toMap. The "connectionId" entry must be present and
     * must be a valid UUID string, or UUID.fromString throws.
     */
    BsonArchiveImportTask( Map m )
    {
        super( m );
        this.unit = (ImportUnit) ExportUnit.create( "BSONImportUnit", (Map) m.get( "unit" ) );
        this.connectionId = UUID.fromString( (String) m.get( "connectionId" ) );
    }

    public ImportUnit getUnit()
    {
        // Callers get a copy to edit, while getEntries below hands out the task's own unit.
        return (ImportUnit) unit.copy();
    }

    public UUID getConnectionId()
    {
        return connectionId;
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.BSON_ARCHIVE_IMPORT;
    }

    @Override
    public List<UUID> getConnectionIds()
    {
        return List.of( connectionId );
    }

    @Override
    public void register()
    {
        // Registering opens the import tab only for a usable task; otherwise it does nothing.
        if ( isUsable() )
        {
            TabManager.getInstance().openBsonArchiveImportTab( this );
        }
    }

    @Override
    int getUnitCount()
    {
        return 1;
    }

    @Override
    void runImport()
    {
        AppWindow.getInstance().getApp().getImportExport().importBson( this, () -> {}, new ExportContext( new ExportOptions() ) );
    }

    @Override
    public String getTitle()
    {
        return "BSON Import: " + unit.getSource();
    }

    /**
     * True when a unit is restored with --stopOnError, so the first failing unit ends the import.
     */
    @Override
    public boolean isStopOnError()
    {
        // With a single entry, this is true exactly when that unit's restore arguments include
        // "--stopOnError".
        return getEntries().stream().anyMatch( unit -> unit.getRestoreOptions().getArguments().contains( "--stopOnError" ) );
    }

    @Override
    public List<ImportUnit> getEntries()
    {
        return List.of( unit );
    }

    @Override
    protected Map toMap()
    {
        Map m = super.toMap();
        m.put( "unit", unit.toMap() );
        m.put( "connectionId", connectionId.toString() );
        return m;
    }

    @Override
    public String getSummary()
    {
        return "BSON Import - mongodump archive\n\n" + unit.getSummary();
    }

    @Override
    public PersistedState getState()
    {
        return new BsonArchiveImportTaskDescriptor( this );
    }
}

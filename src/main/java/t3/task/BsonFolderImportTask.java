/*
 * Describes a saved restore of a BSON dump folder as one import unit per collection, a source path
 * and an optional target connection, and can be stored as a map and rebuilt from it. Setters fill
 * the task piece by piece. getUnits returns copies, while getEntries returns the live list used
 * when the import runs; the run hands the task itself to the application's BSON import. A null
 * connection leaves the task with no connection ids and is stored as null.
 */
package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import app.utils.connman.Connection;
import t3.f.task.TaskType2;
import t3.core.ImportRequest;
import t3.utils.export.ExportOptions;
import t3.utils.export.units.ImportUnit;
import t3.utils.importexport.ExportContext;

/**
 * Saved restore of a mongodump folder: the folder, one import unit per collection and the target
 * connection.
 */
public class BsonFolderImportTask extends ImportTask implements ImportRequest
{
    private String sourcePath;
    private List<ImportUnit> units = new ArrayList<>();
    private UUID connectionId;

    public BsonFolderImportTask( String name )
    {
        super( name );
    }

    BsonFolderImportTask( Map m )
    {
        super( m );
        this.sourcePath = (String) m.get( "sourcePath" );
        // A missing connection id is read back as null, matching what toMap writes for a task
        // without a connection.
        this.connectionId = m.get( "connectionId" ) == null ? null : UUID.fromString( (String) m.get( "connectionId" ) );
        // The map must hold a "units" list, and each of its elements is rebuilt as a BSON import
        // unit.
        this.units = ((List<Map>) m.get( "units" )).stream()
                .map( unit -> (ImportUnit) ExportUnit.create( "BSONImportUnit", unit ) )
                .collect( Collectors.toList() );
    }

    public void setSourcePath( String sourcePath )
    {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath()
    {
        return sourcePath;
    }

    public void setUnits( List<ImportUnit> units )
    {
        // Copies the list, so later changes to the caller's list do not reach the task; the units
        // themselves are shared.
        this.units = new ArrayList<>( units );
    }

    public List<ImportUnit> getUnits()
    {
        // Each unit is copied, so edits to the result leave the task unchanged.
        return units.stream().map( unit -> (ImportUnit) unit.copy() ).collect( Collectors.toList() );
    }

    public void setConnection( Connection connection )
    {
        this.connectionId = connection == null ? null : connection.getId();
    }

    public UUID getConnectionId()
    {
        return connectionId;
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.BSON_FOLDER_IMPORT;
    }

    @Override
    public List<UUID> getConnectionIds()
    {
        return connectionId == null ? List.of() : List.of( connectionId );
    }

    @Override
    public void register()
    {
        if ( isUsable() )
        {
            TabManager.getInstance().openBsonFolderImportTab( this );
        }
    }

    @Override
    int getUnitCount()
    {
        return units.size();
    }

    @Override
    void runImport()
    {
        AppWindow.getInstance().getApp().getImportExport().importBson( this, () -> {}, new ExportContext( new ExportOptions() ) );
    }

    @Override
    public String getTitle()
    {
        return "BSON Import: " + sourcePath;
    }

    /**
     * True when a unit is restored with --stopOnError, so the first failing unit ends the import.
     */
    @Override
    public boolean isStopOnError()
    {
        return getEntries().stream().anyMatch( unit -> unit.getRestoreOptions().getArguments().contains( "--stopOnError" ) );
    }

    @Override
    public List<ImportUnit> getEntries()
    {
        return units;
    }

    @Override
    protected Map toMap()
    {
        Map m = super.toMap();
        m.put( "sourcePath", sourcePath );
        m.put( "connectionId", connectionId == null ? null : connectionId.toString() );
        m.put( "units", units.stream().map( ImportUnit::toMap ).collect( Collectors.toList() ) );
        return m;
    }

    @Override
    public String getSummary()
    {
        // Gives the header, the folder path, then one unit summary per line.
        return "BSON Import - mongodump folder\n\n" + sourcePath + "\n"
                + units.stream().map( ImportUnit::getSummary ).collect( Collectors.joining( "\n" ) );
    }
}

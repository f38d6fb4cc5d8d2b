/*
 * Keeps one collection-to-collection import as a saved task, with the unit holding the source and
 * target connection, database and collection plus the insertion method. The task is rebuilt from
 * and written to a map under the "unit" key. When usable, it opens in the collection import tab. A
 * run goes through the base import path, which calls runImport to hand a request built from the
 * unit to the application's import service.
 */
package t3.task;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskType2;
import t3.utils.export.ExportOptions;
import t3.utils.export.config.ImportTarget;
import t3.utils.export.importing.CollectionToCollectionData;
import t3.utils.export.importing.CollectionToCollectionImportRequest;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.importexport.ExportContext;

/**
 * Saved import of one collection from another collection.
 */
public class CollectionImportTask extends ImportTask
{
    private final CollectionImportUnit unit;

    public CollectionImportTask( String name, CollectionImportUnit unit )
    {
        super( name );
        this.unit = unit;
    }

    CollectionImportTask( Map m )
    {
        super( m );
        // The cast assumes the map under "unit" was written by a CollectionImportUnit.
        this.unit = (CollectionImportUnit) ExportUnit.create( null, (Map) m.get( "unit" ) );
    }

    public CollectionImportUnit getUnit()
    {
        // Callers get a copy, so editing it in a tab leaves the saved unit unchanged.
        return (CollectionImportUnit) unit.copy();
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.COLLECTION_IMPORT;
    }

    @Override
    public List<UUID> getConnectionIds()
    {
        // List.of rejects null elements, so both connection ids must be set.
        return List.of( unit.getSourceConnectionId(), unit.getTargetConnectionId() );
    }

    @Override
    public void register()
    {
        if ( isUsable() )
        {
            TabManager.getInstance().openCollectionImportTab( this );
        }
    }

    @Override
    int getUnitCount()
    {
        // A single unit, so the import confirmation dialogs count one import.
        return 1;
    }

    @Override
    void runImport()
    {
        // The completion callback does nothing, and the export context uses default options.
        AppWindow.getInstance().getApp().getImportExport().importCollection( new CollectionToCollectionImportRequest(
                new CollectionToCollectionData( unit.getSourceConnectionId(), unit.getSourceDatabase(), unit.getSourceCollection() ),
                new ImportTarget( unit.getTargetConnectionId(), unit.getTargetDatabase(), unit.getTargetCollection(),
                        unit.getInsertionMethod() ) ), () -> {}, new ExportContext( new ExportOptions() ) );
    }

    @Override
    protected Map toMap()
    {
        Map m = super.toMap();
        m.put( "unit", unit.toMap() );
        return m;
    }

    @Override
    public String getSummary()
    {
        return "Collection Import\n\n" + unit.getSummary();
    }
}

/*
 * Keeps one CSV import configuration as a saved task, stored in the map under "csvImportUnit".
 * When usable, it opens in the table tab. A run, after the base import checks, passes the
 * configuration to the application's export bundle runner.
 */
package t3.task;

import java.util.Map;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskType2;
import t3.utils.export.config.ImportConfig;

/**
 * Saved CSV import: one import configuration (source file or clipboard, CSV options and target).
 */
public class CreatedTask extends ImportTask
{
    private final ImportConfig config;

    public CreatedTask( String name, ImportConfig config )
    {
        super( name );
        this.config = config;
    }

    CreatedTask( Map m )
    {
        super( m );
        // The key must match the one toMap writes, or a saved task cannot be read back.
        this.config = ImportConfig.fromMap( (Map) m.get( "csvImportUnit" ) );
    }

    public ImportConfig getImportConfig()
    {
        return config;
    }

    /**
     * A copy with the same id and name, for a tab to edit.
     */
    public CreatedTask getCopy()
    {
        // Builds the copy by writing this task to a map and reading it back.
        return (CreatedTask) deserialize( toMap() );
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.CSV_IMPORT;
    }

    @Override
    public void register()
    {
        if ( isUsable() )
        {
            TabManager.getInstance().openTableTab( this );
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
        AppWindow.getInstance().runExportBundle( config );
    }

    @Override
    protected Map toMap()
    {
        Map m = super.toMap();
        m.put( "csvImportUnit", config.toMap() );
        return m;
    }

    @Override
    public String getSummary()
    {
        return config.getSummary();
    }
}

/*
 * Keeps a JSON import as a saved task made of several units, stored as a list of maps under
 * "jsonImportUnits". The unit count feeds the base class's import confirmations. A run hands fresh
 * copies of the units to the application's export list runner, so it never works on the task's own
 * unit objects.
 */
package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskType2;
import t3.utils.export.units.JsonImportUnit;

/**
 * Saved JSON import: one import unit per source file or clipboard content, all to one connection.
 */
public class JsonImportTask extends ImportTask
{
    private final List<JsonImportUnit> units;

    public JsonImportTask( String name, List<JsonImportUnit> units )
    {
        super( name );
        // Copies the list, so later changes to the caller's list do not alter the task.
        this.units = new ArrayList<>( units );
    }

    JsonImportTask( Map m )
    {
        super( m );
        this.units = ((List<Map>) m.get( "jsonImportUnits" )).stream()
                .map( JsonImportUnit::fromMap )
                .collect( Collectors.toList() );
    }

    /**
     * Copies of the units, for a tab to edit.
     */
    public List<JsonImportUnit> getJsonConfig()
    {
        return units.stream().map( unit -> (JsonImportUnit) unit.copy() ).collect( Collectors.toList() );
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.JSON_IMPORT;
    }

    @Override
    public void register()
    {
        if ( isUsable() )
        {
            TabManager.getInstance().openBviewTab( this );
        }
    }

    @Override
    int getUnitCount()
    {
        // Each unit counts once, so a task with three units gives the dialogs a count of three.
        return units.size();
    }

    @Override
    void runImport()
    {
        AppWindow.getInstance().runExportList( getJsonConfig() );
    }

    @Override
    protected Map toMap()
    {
        Map m = super.toMap();
        m.put( "jsonImportUnits", units.stream().map( JsonImportUnit::toMap ).collect( Collectors.toList() ) );
        return m;
    }

    @Override
    public String getSummary()
    {
        // Unit summaries are joined one per line under the heading.
        return "JSON Import\n\n" + units.stream().map( JsonImportUnit::getSummary ).collect( Collectors.joining( "\n" ) );
    }
}

/*
 * Keeps one Data Compare & Sync comparison as a saved task, with its unit stored under "unit" in
 * the saved map. Unlike the import tasks, running does not perform the comparison itself. Once the
 * permission dialogs have counted one comparison and the task is ready, execute opens the compare
 * tab through register, which does nothing unless the task is usable.
 */
package t3.task;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.TabManager;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskType;
import t3.f.task.TaskType2;
import t3.utils.export.units.DcsUnit;

/**
 * Saved Data Compare &amp; Sync comparison; it is opened and run in its compare tab.
 */
public class DcsTask extends Task
{
    private final DcsUnit unit;

    public DcsTask( String name, DcsUnit unit )
    {
        super( name );
        this.unit = unit;
    }

    DcsTask( Map m )
    {
        super( m );
        // The cast assumes the map under "unit" was written by a DcsUnit.
        this.unit = (DcsUnit) ExportUnit.create( null, (Map) m.get( "unit" ) );
    }

    public DcsUnit getUnit()
    {
        // A copy, so the tab can edit it without changing the saved comparison.
        return (DcsUnit) unit.copy();
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.DCS;
    }

    @Override
    public List<UUID> getConnectionIds()
    {
        // Both connections are listed, and List.of throws if either id is null.
        return List.of( unit.getSourceConnectionId(), unit.getTargetConnectionId() );
    }

    @Override
    public void register()
    {
        if ( isUsable() )
        {
            TabManager.getInstance().openDataCompareTab( this );
        }
    }

    @Override
    public boolean hasExecutionPermission( Shell shell )
    {
        // The count is fixed at one because a task holds a single comparison.
        return TaskDialogs.confirmDataCompare( shell, 1, TaskType.JOB_EXECUTION );
    }

    @Override
    public boolean hasSchedulingPermission( Shell shell )
    {
        return TaskDialogs.confirmDataCompare( shell, 1, TaskType.JOB_SCHEDULING );
    }

    /**
     * A comparison needs its tab to show and resolve the differences, so running opens it.
     */
    @Override
    public void execute( Instant tick )
    {
        if ( isReady() )
        {
            Logger.info( "Opening comparison {} to run it", getName() );
            register();
        }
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
        return "Data Compare & Sync\n\n" + unit.getSummary();
    }
}

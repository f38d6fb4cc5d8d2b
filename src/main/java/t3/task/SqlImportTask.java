package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskType;
import t3.f.task.TaskType2;
import mongo.utils.Feature;
import mongo.utils.InsertionMode;
import app.utils.connman.ConnectionLocators;
import t3.utils.state.PersistedState;
import t3.utils.export.units.SqlImportUnit;

/**
 * Task that runs an SQL import unit.
 */
public final class SqlImportTask extends Task
{
    /**
     * Written to the saved map under "version" and read back by the map constructor, which accepts
     * only the values listed in its switch; it is also passed to the import confirmation dialogs.
     */
    private static final int VERSION = 1;

    private final SqlImportUnit unit;

    public SqlImportTask( String name, SqlImportUnit unit )
    {
        super( name );
        this.unit = unit;
    }

    /**
     * Rebuilds a task from its saved map; the base constructor restores id, name and schedule
     * first, then the unit is read from "sqlImportUnit".
     */
    protected SqlImportTask( Map m )
    {
        super( m );

        // A missing "version" key makes this unboxing throw, and Task.deserialize then logs the
        // error and returns null.
        int version = (int) m.get( "version" );
        switch ( version )
        {
            case 1:
                this.unit = SqlImportUnit.fromMap( (Map<String,Object>) m.get( "sqlImportUnit" ) );
                break;
            default:
                throw new IllegalArgumentException( "Version " + version + " is not supported." );
        }
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.SQL_IMPORT;
    }

    public SqlImportUnit getUnit()
    {
        // Callers get a copy made through a map round trip, so edits to it never reach the unit
        // this task runs.
        return (SqlImportUnit) unit.copy();
    }

    /**
     * Do we have the necessary saved MongoDB and database connections, saved Java configurations, etc.?
     */
    @Override
    public boolean hasConnections()
    {
        // the SQL connection must exist as well
        return super.hasConnections() &&
                ConnectionLocators.getInstance().find( unit.getSqlConnectionId() ) != null;
    }

    /**
     * List of saved connection IDs required by this {@link Task}.
     */
    @Override
    public List getConnectionIds()
    {
        // Only the main connection id is listed here; the SQL connection is checked separately in
        // hasConnections because it lives in a different manager.
        return ImmutableList.of( unit.getConnectionId() );
    }

    /**
     * Unlike isUsableWithTrial, this uses checkFeature with the main window's shell, so it may
     * interact with the user rather than just query the feature.
     */
    @Override
    public boolean isUsable()
    {
        // Oracle and Sybase sources need their features to be available
        if( unit.isOracle() && !InsertionMode.checkFeature( AppWindow.getInstance().getShell(), Feature.ORACLE_DB ) )
        {
            return false;
        }
        else if( unit.isSybase() && !InsertionMode.checkFeature( AppWindow.getInstance().getShell(), Feature.SYBASE_DB ) )
        {
            return false;
        }
        else if( unit.hasUnsupportedSource() )
        {
            return false;
        }

        return getTaskType().canBeUsedWithCurrentLicense( false );
    }

    @Override
    public boolean isUsableWithTrial()
    {
        if( unit.isOracle() && !InsertionMode.hasFeature( Feature.ORACLE_DB ))
        {
            return false;
        }
        else if( unit.isSybase() && !InsertionMode.hasFeature( Feature.SYBASE_DB ))
        {
            return false;
        }
        else if( unit.hasUnsupportedSource() )
        {
            return false;
        }

        return getTaskType().canBeUsedWithCurrentLicense( true );
    }

    @Override
    public void register()
    {
        // Tasks that are not usable under the current license or features are left out of the tab
        // manager entirely.
        if (isUsable())
        {
            TabManager.getInstance().openSqlImportTab(this);
        }
    }

    @Override
    public boolean hasExecutionPermission( Shell shell )
    {
        return TaskDialogs.confirmImport( shell, VERSION, TaskType.JOB_EXECUTION );
    }

    @Override
    public boolean hasSchedulingPermission( Shell shell )
    {
        return TaskDialogs.confirmImport( shell, VERSION, TaskType.JOB_SCHEDULING );
    }

    @Override
    public void execute( Instant tick )
    {
        // Skips the run when the license, features or saved connections are no longer in place.
        if ( !isReady() )
        {
            return;
        }

        try
        {
            // Failures are logged and not rethrown, so a scheduled run never propagates an
            // exception to its caller.
            unit.execute();
        }
        catch ( Exception e )
        {
            Logger.error( e, "Error when executing SQL import unit" );
        }
    }

    /**
     * Serialize this {@link Task} to something that can be saved to a file.
     * @return A {@link Map} that can be saved to a file.
     */
    @Override
    protected Map toMap()
    {
        Map m = super.toMap();

        m.put( "version", VERSION );
        m.put( "sqlImportUnit", unit.toMap() );

        return m;
    }

    public SqlImportTask duplicateAsSqlImportTask()
    {
        // The base duplicate rebuilds the task from its map by type, so the result is a
        // SqlImportTask with a new random id.
        return (SqlImportTask) super.duplicate();
    }

    /**
     * This text provides a human-readable summary of this {@link Task}'s function when displayed
     * in places an overview of this {@link Task} is expected.
     *
     * @return The summary string.
     */
    @Override
    public String getSummary()
    {
        return unit.getSummary();
    }

    @Override
    public PersistedState getState()
    {
        return new SqlImportTaskDescriptor( this );
    }

    @Override
    public Task duplicate()
    {
        return duplicateAsSqlImportTask();
    }
}

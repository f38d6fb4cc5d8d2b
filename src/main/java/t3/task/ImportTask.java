package t3.task;

import java.time.Instant;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.f.task.TaskDialogs;
import t3.f.task.TaskType;

/**
 * Base of the saved import tasks: a format version in the saved map, the import confirmations and
 * a run that is skipped while the task is not ready and never throws.
 */
abstract class ImportTask extends Task
{
    private static final int VERSION = 1;

    ImportTask( String name )
    {
        super( name );
    }

    ImportTask( Map m )
    {
        super( m );
        Object version = m.get( "version" );
        // Only an Integer 1 passes. A missing key, another number or a Long 1 is rejected.
        if ( !Integer.valueOf( VERSION ).equals( version ) )
        {
            throw new IllegalArgumentException( "Version " + version + " is not supported." );
        }
    }

    /**
     * Number of import units one run of this task starts.
     */
    abstract int getUnitCount();

    /**
     * Starts the import; called on the UI thread.
     */
    abstract void runImport();

    @Override
    public boolean hasExecutionPermission( Shell shell )
    {
        // The dialog is told how many units one run starts.
        return TaskDialogs.confirmImport( shell, getUnitCount(), TaskType.JOB_EXECUTION );
    }

    @Override
    public boolean hasSchedulingPermission( Shell shell )
    {
        return TaskDialogs.confirmImport( shell, getUnitCount(), TaskType.JOB_SCHEDULING );
    }

    @Override
    public void execute( Instant tick )
    {
        if ( !isReady() )
        {
            return;
        }
        try
        {
            runImport();
        }
        catch ( Exception e )
        {
            // Exceptions are logged rather than thrown to the caller; Errors still propagate.
            Logger.error( e, "Error when executing " + getTaskType().getDescription() );
        }
    }

    @Override
    protected Map toMap()
    {
        Map m = super.toMap();
        // Written here so that the Map constructor accepts the map back.
        m.put( "version", VERSION );
        return m;
    }
}

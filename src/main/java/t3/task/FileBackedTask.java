package t3.task;

import java.nio.file.Path;
import java.time.Instant;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.f.task.TaskType2;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Stands for a task file that could not be read, so the user sees it in the task list and can
 * delete it; it cannot be opened or run.
 */
public class FileBackedTask extends Task
{
    private final Path path;

    public FileBackedTask( String name, Path path )
    {
        super( name );
        this.path = path;
    }

    public Path getPath()
    {
        return path;
    }

    @Override
    public void register()
    {
        // Shows the load error instead of opening a tab.
        Dialogs.showError( AppWindow.getInstance().getShell(), "Loading task", getSummary() );
    }

    @Override
    public void execute( Instant tick )
    {
        // Only logs; there is nothing to run.
        Logger.warn( "Task file {} could not be loaded and is not run", path );
    }

    @Override
    public TaskType2 getTaskType()
    {
        return TaskType2.FAILED_TO_LOAD;
    }

    @Override
    public boolean isReady()
    {
        // Always false, so the ready checks of the shared task code never let it run.
        return false;
    }

    @Override
    public String getSummary()
    {
        return "The task file " + path + " could not be loaded.";
    }
}

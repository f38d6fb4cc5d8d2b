/*
 * Keeps an in-memory index of saved tasks by name and mirrors it to files in the "tasks" folder of
 * the application home directory. Each task is stored as a zip archive named by its id, holding
 * one "3t.task" entry with the XStream XML of its map form. loadTasks rebuilds the index from
 * those files. The save, copy, rename and delete methods change the files and the index together,
 * then ask the main window to refresh its task list.
 */
package t3.task;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import mongo.utils.AppPaths;
import mongo.utils.XStreamFactory;
import t3.utils.gui.dialogs.Dialogs;

public class TaskManager
{
    private static TaskManager instance;

    private final Path tasksPath;
    /**
     * Index of loaded tasks keyed by task name, while files on disk are named by task id; the
     * save, rename, copy and delete methods keep it in step with the folder.
     */
    private final Map<String,Task> tasksByName;

    private TaskManager()
    {
        tasksPath = Paths.get( AppPaths.getHomeDirectory().toString(), "tasks" );
        tasksByName = new HashMap<>();
    }

    public static TaskManager getInstance()
    {
        if ( instance == null )
        {
            instance = new TaskManager();
        }

        return instance;
    }

    public Task saveTask( Task task,
    		Runnable onSaveFinished,
    		Consumer<Exception> handleSaveError )
    {
        try
        {
            // Saving under a name already in the index adopts that task's id, so writeTaskFile
            // overwrites the same file instead of adding a second file with that name.
            Task existingTask = tasksByName.get( task.getName() );
            if ( existingTask != null )
            {
                tasksByName.remove( task.getName() );
                task.setId( existingTask.getId() );
            }

            writeTaskFile( task );

            // Runs only after a successful write; on IOException the handler runs instead, null is
            // returned, and the index entry removed above stays removed.
            onSaveFinished.run();

            return task;
        }
        catch ( IOException e )
        {
            Logger.error( e );
            handleSaveError.accept( e );
        }

        return null;
    }

    public Task promptAndSaveTask( Shell shell, BiFunction<String,Boolean,Task> taskCreator,
    		boolean isFavorite,
    		Consumer<Task> onSaveFinished,
    		Consumer<Exception> handleSaveError )
    {
        InputDialog kNameDialog = new InputDialog(
                shell,
                "Save Task",
                "Please enter a name for the task:",
                null,
                null );

        // Reopens the name dialog after a declined overwrite, and returns null once the user
        // cancels.
        while ( kNameDialog.open() == Window.OK )
        {
            String taskName = kNameDialog.getValue();
            boolean acceptableName;
            Task task = taskCreator.apply( taskName, isFavorite );

            if ( tasksByName.containsKey( taskName ) )
            {
                acceptableName = Dialogs.confirm(
                        shell,
                        "Task already exists",
                        "A task with the name " + taskName + " already exists.\n\nWould you like to overwrite the existing task?",
                        "Overwrite" );
            }
            else
            {
                acceptableName = true;
            }

            if ( acceptableName )
            {
                try
                {
                    // Unlike saveTask, the old task is deleted first and the new task keeps its
                    // own id, so it is written to a new file.
                    Task existingTask = tasksByName.get( taskName );
                    if ( existingTask != null )
                    {
                        deleteTask( existingTask );
                    }

                    writeTaskFile( task );

                    onSaveFinished.accept( task );

                    return task;
                }
                catch ( Exception e )
                {
                    Logger.error( e );
                    handleSaveError.accept( e );
                    return null;
                }
            }
            else
            {
                continue;
            }
        }

        return null;
    }

    /**
     * Returns the deserialized task, or a FileBackedTask pointing at taskFile when the contents
     * cannot be turned into a task, so a failed file still gets an entry in the index.
     */
    public Task loadTask( InputStream inputStream, Path taskFile )
    {
        Task task = null;
        String taskName = "";
        XStream xstream = XStreamFactory.create();

        try
        {
            // Load task
            ZipInputStream taskFileZip = new ZipInputStream( inputStream );
            ZipEntry entry = taskFileZip.getNextEntry();

            // The archive must start with a "3t.task" entry; an archive with no entries leaves
            // entry null, and the resulting NullPointerException is reported as an unrecognized
            // format.
            if ( !entry.getName().equals( "3t.task" ) )
            {
                throw new IllegalStateException();
            }

            Map m = (Map) xstream.fromXML( taskFileZip );
            task = Task.deserialize( m );
            if ( task != null )
            {
                return task;
            }
            else
            {
                taskName = (String) m.get( "name" );
            }
        }
        // malformed archives are reported as an unrecognized format
        catch ( ZipException | ZipError | NullPointerException | IllegalStateException e )
        {
            Dialogs.showError( AppWindow.getInstance().getShell(), "Loading task", "Unrecognized file format", e );
            Logger.error( e, "Failed to load task (unrecognized file format)" );
        }
        catch ( Exception e )
        {
            Dialogs.showError( AppWindow.getInstance().getShell(), "Loading task", "Unable to load file '" + taskFile + "'", e );
            Logger.error( e, "Failed to load task (unable to load file)" );
        }

        // If no name could be read, use a fallback name for this task.
        if ( taskName.isEmpty() )
        {
            // An exception leaves the name empty, so a unique placeholder name is chosen instead.
            taskName = newFallbackName();
        }

        return new FileBackedTask( taskName, taskFile );
    }

    /**
     * Returns the base text when it is free, otherwise the base with the first free counter
     * appended; e.g. with the base and base + "1" taken, it returns base + "2".
     */
    private String newFallbackName() {
        final String baseName = "Failed to load task name ";
        String name = baseName;
        int i = 1;
        while (tasksByName.containsKey(name)) {
            name = baseName + (i++);
        }
        return name;
    }

    public List<Task> loadTasks()
    {
        // The index is rebuilt from disk; with no tasks folder the result is an empty list.
        tasksByName.clear();

        if ( Files.notExists( tasksPath.toAbsolutePath() ) )
        {
            Logger.info( "Tasks file does not exist: " + tasksPath.toString() );
            return getTasks();
        }

        // Files.walk descends into subfolders as well, and each regular file except .DS_Store is
        // read as a task.
        try ( Stream<Path> paths = Files.walk( Paths.get( tasksPath.toString() ) ) )
        {
            paths.filter( Files::isRegularFile ).forEach( path -> {
                Task task = null;

                // Skip macOS .DS_Store files
                if ( path.endsWith(".DS_Store") ) { return; }

                try ( InputStream taskFile = new BufferedInputStream( new FileInputStream ( path.toString() ) ) )
                {
                    task = loadTask( taskFile, path );
                }
                catch ( Exception e )
                {
                    Dialogs.showError( AppWindow.getInstance().getShell(), "Loading task", "Unable to load file '" + path + "'", e );
                    Logger.error( e, "Failed to load task (unable to load file)" );
                }

                if ( task != null )
                {
                    // Files sharing a task name overwrite each other here, so only the last one
                    // walked stays in the index.
                    tasksByName.put( task.getName(), task );
                }
            } );
        }
        catch ( IOException e )
        {
            Logger.error( e, "Failed to load tasks from " + tasksPath );
        }

        return getTasks();
    }

    public List<Task> getTasks()
    {
        return Lists.newArrayList( tasksByName.values() );
    }

    public Task copyTask( Task task ) throws IOException
    {
        // copy gives the duplicate a new random id, so it is written to its own file.
        Task duplicate = task.copy();
        String copyName = "Copy of " + duplicate.getName();

        // if there is a clash of name, add a counter to new name
        if ( tasksByName.containsKey(  copyName ) )
        {
            // The counter suffix has no space; e.g. for "Daily" with "Copy of Daily" taken, the
            // next names tried are "Copy of Daily(1)", then "Copy of Daily(2)", and so on.
            int counter = 0;
            do
            {
                counter += 1;
                copyName = "Copy of " + duplicate.getName() + "(" + counter + ")";
            } while ( tasksByName.containsKey( copyName ) );
        }

        // set new name
        duplicate.setName( copyName );

        writeTaskFile( duplicate );

        return duplicate;
    }

    public void deleteTask( Task task ) throws IOException
    {
        // A FileBackedTask keeps the path it was loaded from; other tasks live at tasksPath/<id>.
        Path taskFile = task instanceof FileBackedTask
                ? ((FileBackedTask)task).getPath()
                : Paths.get( tasksPath.toString(), task.getId().toString() );

        try
        {
            // A missing file is not an error: nothing is removed or reloaded, but the task list is
            // still refreshed.
            if ( Files.exists( taskFile ) )
            {
                Files.delete( taskFile );
                tasksByName.remove( task.getName() );
                TabManager.getInstance().reloadTab( task );
            }
        }
        catch ( Exception e )
        {
            Logger.error( e, "Failed to delete task: " );
            throw e;
        }

        AppWindow.getInstance().refreshTasks();
    }

    /**
     * Renames the provided task and removes the old reference from the task manager.
     * @param task Instance of the task to rename.
     * @param newName Name to give the task.
     * @throws IOException If a task with the new name exists or the task file cannot be written.
     */
    public void renameTask( Task task, String newName ) throws IOException
    {
        if ( tasksByName.containsKey( newName ) )
        {
            throw new IOException( "A task with the name " + newName + " already exists." );
        }

        // The duplicate keeps the old name, which is needed to drop the old index key and reload
        // the tab; the renamed task keeps its id, so its file is overwritten in place.
        Task oldTask = task.duplicate();
        task.setName( newName );

        tasksByName.remove( oldTask.getName() );
        try
        {
            writeTaskFile( task );
            TabManager.getInstance().reloadTab( oldTask );
        }
        catch ( IOException e )
        {
            Logger.error( e, "Failed to rename task: " + e.getMessage() );
            throw e;
        }
    }

    private void writeTaskFile( Task task ) throws IOException
    {
        if ( !Files.exists( tasksPath ) )
        {
            Files.createDirectories( tasksPath );
        }

        // Replaces any existing file for this id; the single "3t.task" entry holding XStream XML
        // is the layout that loadTask expects.
        try ( ZipOutputStream taskFile = new ZipOutputStream( new BufferedOutputStream( Files
                .newOutputStream( Paths.get( tasksPath.toString(), task.getId().toString() ) ) ) ) )
        {
            XStream xstream = XStreamFactory.create();
            taskFile.putNextEntry( new ZipEntry( "3t.task" ) );
            xstream.toXML( task.toMap(), taskFile );

            // The index is updated only after the XML was written without an error.
            tasksByName.put( task.getName(), task );
        }

        AppWindow.getInstance().refreshTasks();
    }

    /**
     * Returns null both when no task has this name and when the task has no schedule.
     */
    public Schedule getScheduleForTask( String name )
    {
        final Task task = tasksByName.get( name );
        return task != null
            ? task.getSchedule()
            : null;
    }
}

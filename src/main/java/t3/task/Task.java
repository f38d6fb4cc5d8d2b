package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.f.task.TaskType2;
import app.utils.connman.ConnectionManager;
import t3.tasks.TaskSnapshot;
import t3.utils.state.Persistable;

/**
 * Abstract class serving as the parent class for many different types of user-created tasks.
 */
public abstract class Task implements Persistable
{
    /**
     * UUID uniquely identifying this instance of a {@link Task}. This is set when the {@link Task}
     * is instantiated.
     */
    private UUID id;

    /**
     * The name provided to this {@link Task} by the user.
     */
    private String name;

    /**
     * The schedule for a task.
     */
    private Schedule schedule = null;

    /**
     * Creates a {@link Task} with the given name.
     * @param name The name of this {@link Task}.
     */
    protected Task( String name )
    {
        this( UUID.randomUUID(), name );
    }

    protected Task( UUID id, String name )
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Creates a {@link Task} from its serialized form.
     * @param m The deserialized {@link Task} data.
     */
    protected Task( Map m )
    {
        // Reuses the saved id, so a reloaded task stays equal to the instance that was saved.
        this.id = UUID.fromString( (String) m.get( "id" ) );
        this.name = (String) m.get( "name" );

        Map scheduleMap = (Map) m.get( "schedule" );
        if ( scheduleMap != null )
        {
            Schedule schedule = Schedule.fromMap( scheduleMap );
            // Schedule.fromMap returns null for an unknown type or a parse failure; the task then
            // loads without a schedule.
            if ( schedule != null )
            {
                this.setSchedule( schedule );
            }
        }
    }

    /**
     * Do we have the necessary saved MongoDB and database connections, saved Java configurations, etc.?
     */
    public boolean hasConnections()
    {
        ConnectionManager connectionManager = ConnectionManager.getInstance();

        // Every listed id must resolve; an empty list counts as satisfied.
        return getConnectionIds().stream().allMatch( id -> connectionManager.find( id ) != null );
    }

    /**
     * List of saved connection IDs required by this {@link Task}.
     */
    public List<UUID> getConnectionIds()
    {
        return ImmutableList.of();
    }

    /**
     * Registers this task with the application.
     */
    public abstract void register();

    public void prepare(Shell shell) {
    	//do nothing
    }
    
    public boolean hasExecutionPermission(Shell shell)
    {
        return true;
    }

    public boolean hasSchedulingPermission(Shell shell)
    {
        return true;
    }
    
    /**
     * Execute this {@link Task}.
     * @param tick The tick for which this {@link Task} is being executed.
     */
    public abstract void execute( Instant tick );

    /**
     * Name provided to this {@link Task} by the user.
     * @return The String name of this {@link Task}.
     */
    public final String getName()
    {
        return name;
    }

    public final void setName( String name )
    {
        this.name = name;
    }

    /**
     * UUID that uniquely identifies this instance of {@link Task}.
     * @return The UUID for this {@link Task}.
     */
    public final UUID getId()
    {
        return id;
    }

    final void setId( UUID id )
    {
        this.id = id;
    }

    /**
     * Return the {@link TaskType2} of this {@link Task}.
     * @return The {@link TaskType2} of this {@link Task}.
     */
    public abstract TaskType2 getTaskType();

    /**
     * Representation of the name and type of this {@link Task}.
     * @return A {@link Pair} with the name and type of this {@link Task}.
     */
    public final Pair getNameAndType()
    {
        return Pair.create( name, getTaskType() );
    }

    public final Schedule getSchedule()
    {
        return schedule;
    }

    public final void setSchedule( Schedule schedule )
    {
        this.schedule = schedule;
    }

    protected Map toMap()
    {
        Map m = new HashMap();
        m.put( "id", getId().toString() );
        m.put( "type", getTaskType().getType() );
        m.put( "name", getName() );

        Schedule schedule = getSchedule();
        if ( schedule != null )
        {
            m.put( "schedule", schedule.toMap() );
        }

        return m;
    }

    /**
     * Picks the subclass by the "type" key written in toMap. Returns null for an unknown type or
     * when construction throws, and a null type also ends up in the catch.
     */
    protected final static Task deserialize( Map m )
    {
        String type = (String) m.get( "type" );
        try
        {
            if ( type.equals( TaskType2.COLLECTION_IMPORT.getType() ) )
            {
                return new CollectionImportTask( m );
            }
            else if ( type.equals( TaskType2.CSV_IMPORT.getType() ) )
            {
                // The CSV import type is read back as CreatedTask.
                return new CreatedTask( m );
            }
            else if ( type.equals( TaskType2.DCS.getType() ) )
            {
                return new DcsTask( m );
            }
            else if ( type.equals( TaskType2.JSON_IMPORT.getType() ) )
            {
                return new JsonImportTask( m );
            }
            else if ( type.equals( TaskType2.SQL_IMPORT.getType() ) )
            {
                return new SqlImportTask( m );
            }
            else if ( type.equals( TaskType2.MIGRATION_FROM_SQL.getType() ) )
            {
                return MigrationFromSqlTask.fromMap( m );
            }
            else if ( type.equals( TaskType2.MIGRATION_TO_SQL.getType() ) )
            {
                return MigrationToSqlTask.fromMap( m );
            }
            else if ( type.equals( TaskType2.BSON_FOLDER_IMPORT.getType() ) )
            {
                return new BsonFolderImportTask( m );
            }
            else if ( type.equals( TaskType2.BSON_ARCHIVE_IMPORT.getType() ) )
            {
                return new BsonArchiveImportTask( m );
            }
            else if ( type.equals( TaskType2.EXPORT.getType() ) )
            {
                return TaskSnapshot.fromMap( m );
            }
            else if ( type.equals( TaskType2.RESCHEMA.getType() ) )
            {
                return new ReschemaTask( m );
            }
            else if ( type.equals( TaskType2.DATA_MASKING.getType() ) )
            {
                return new DataMaskingTask( m );
            }

            return null;
        }
        catch ( Exception e )
        {
            Logger.error( e, "Error deserializing task of type \"" + type + "\"." );
            return null;
        }
    }

    /**
     * Duplicates this task with a new random id.
     * @return The duplicated {@link Task}.
     */
    public Task duplicate()
    {
        // Round-trips through the saved map so every subclass gets a deep copy without its own
        // copy code; only the id changes. This assumes deserialize does not return null for this
        // task's own map.
        Task duplicated = deserialize(toMap());
        duplicated.setId(UUID.randomUUID());
        return duplicated;
    }

    public Task copy()
    {
        return duplicate();
    }

    /**
     * This text provides a human-readable summary of this {@link Task}'s function when displayed
     * in places an overview of this {@link Task} is expected.
     * @return The summary string.
     */
    public abstract String getSummary();

    /**
     * Hash code based on the id of this {@link Task}.
     * @return The hash code of the id.
     */
    @Override
    public int hashCode()
    {
        // Equality and hashing use only the id, so a renamed task is still equal to its original.
        return Objects.hash( id );
    }

    /**
     * Override id equality for this object.
     * @return Boolean flag indicating if this {@link Task} is equal to the other {@link Task}.
     */
    @Override
    public boolean equals( Object obj )
    {
        // Any two tasks with the same id are equal, even if they are different subclasses.
        return obj instanceof Task && id.equals( ((Task)obj).getId() );
    }

    public boolean isUsable()
    {
        return getTaskType().canBeUsedWithCurrentLicense( false );
    }

    public boolean isUsableWithTrial()
    {
        return getTaskType().canBeUsedWithCurrentLicense( true );
    }

    public boolean isReady()
    {
        // Ready means licensed and with every saved connection still present; the scheduler uses
        // the trial-aware variant.
        return isUsable() && hasConnections();
    }

    public List getProblems()
    {
        List problems = new ArrayList<>();

        if ( !hasConnections() )
        {
            problems.add( "One or more of the saved connections no longer exist." );
        }

        return problems;
    }

    public boolean isReadyWithTrial()
    {
        return isUsableWithTrial() && hasConnections();
    }

    @Override
    public String toString()
    {
        return String.format( "%s{%s, %s}", getClass().getSimpleName(), getTaskType().getDescription(), getId() );
    }
}

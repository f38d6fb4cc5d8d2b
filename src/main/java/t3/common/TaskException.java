package t3.common;

/**
 * A saved task or job that cannot be read or run.
 */
public class TaskException extends RuntimeException
{
    /**
     * Unchecked, so methods that read or run tasks need not declare it.
     */
    public TaskException( String message )
    {
        super( message );
    }
}

package t3.utils.importexport.pipeline.sink;

/**
 * How a sink handles a write: buffered, or written through at once.
 */
public final class WriteOptions
{
    /**
     * Shared instances; FLUSH asks the sink to write through at once.
     */
    public static final WriteOptions BUFFERED = new WriteOptions( false );
    public static final WriteOptions FLUSH = new WriteOptions( true );

    private final boolean flush;

    /**
     * Buffered writes.
     */
    public WriteOptions()
    {
        this( false );
    }

    /**
     * Private, so only buffered and flushing options exist.
     */
    private WriteOptions( boolean flush )
    {
        this.flush = flush;
    }

    public boolean isFlush()
    {
        return flush;
    }
}

package app.utils.connman;

/**
 * Callback as a plain Runnable.
 */
@FunctionalInterface
public interface RunnableCallback 
    extends Runnable
{
}

package t3.utils.connman.handle;

import app.utils.connman.Connection;

/**
 * A saved connection that is opened when first needed.
 */
public interface ConnectionHandle
{
    /**
     * Throws whatever opening the connection throws, so callers handle checked exceptions.
     */
    Connection connect() throws Exception;
}

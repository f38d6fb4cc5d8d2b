/*
 * Builds lazily connecting handles. Each handle from of keeps its own connection, opens it through
 * MongoConnector on the first connect, and returns that same object on later calls.
 */
package t3.utils.connman.handle;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import t3.utils.connman.mongo.MongoConnector;

/**
 * Creates {@link ConnectionHandle}s.
 */
public final class ConnectionHandles
{
    private ConnectionHandles()
    {
    }

    /**
     * A handle that opens the connection once and hands the same connection to every caller.
     */
    public static ConnectionHandle of( ConnectionConfig config )
    {
        return new ConnectionHandle()
        {
            private Connection connection;

            @Override
            public synchronized Connection connect() throws Exception
            {
                // A null config is reported only when connect is called, not when the handle is
                // made.
                if ( config == null )
                {
                    throw new IllegalStateException( "The connection is no longer saved in the connection manager" );
                }
                // Because connect is synchronized, concurrent first calls open one connection. A
                // failed connect leaves the field null, so the next call tries again.
                if ( connection == null )
                {
                    connection = MongoConnector.getInstance().connect( config );
                }
                return connection;
            }
        };
    }
}

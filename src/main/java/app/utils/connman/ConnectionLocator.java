package app.utils.connman;

import java.util.UUID;

/**
* Abstraction to return {@link ConnectionConfig} based on given connection UUID.
*
*/
@FunctionalInterface
public interface ConnectionLocator {
    
    /**
     * Looks up the connection config stored under the given id.
     */
    public abstract ConnectionConfig find(UUID id);
    
}

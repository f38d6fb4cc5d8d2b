package app.utils.connman;

/**
 * Receives the result of a connect or refresh: the connection asked for and the one now in use.
 */
@FunctionalInterface
public interface ConnectionRefreshListener {

    /**
     * Both connections are passed so a listener can replace its reference to original with
     * refreshed.
     */
    void connectionRefreshed(Connection original, Connection refreshed);
}

package t3.utils.connman.session;

/**
 * Settings that apply to the connections opened for an import or export.
 */
public class ConnectionContext {

    /**
     * Fixed when the context is made. There is no setter.
     */
    private final boolean noCursorTimeout;

    public ConnectionContext(boolean noCursorTimeout) {
        this.noCursorTimeout = noCursorTimeout;
    }

    /** Whether cursors read with these settings never time out on the server. */
    public boolean isNoCursorTimeout() {
        return noCursorTimeout;
    }
}

package app.utils.connman;

/**
 * Why a connection is opened, as recorded for usage statistics.
 */
public enum ConnectReason {
    CONNECTION_MANAGER, QUICK_CONNECT, TEST_CONNECTION, RECENT_CONNECTION_WELCOME_TAB, RESTORE, TASK
}

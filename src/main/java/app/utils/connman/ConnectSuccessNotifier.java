package app.utils.connman;

/**
 * Runs on the UI thread after a successful connect and hands the listener the new connection.
 */
class ConnectSuccessNotifier implements Runnable {

    final ConnectTask task;
    final Connection connection;

    ConnectSuccessNotifier(final ConnectTask task, final Connection connection) {
        this.task = task;
        this.connection = connection;
    }

    @Override
    public void run() {
        // The first argument is the task's connection and the second is the newly opened one.
        task.listener.connectionRefreshed(task.connection, connection);
    }
}

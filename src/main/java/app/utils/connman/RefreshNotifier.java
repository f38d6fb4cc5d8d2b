/*
 * Posted to the display thread after a refresh; it hands the listener the connection as it was
 * before the refresh and the connection the refresh produced.
 */
package app.utils.connman;

class RefreshNotifier implements Runnable {

	final ConnectionRefreshListener listener;
	final Connection connection;
	final Connection refreshed;
	final ConnectionManager manager;

	RefreshNotifier(final ConnectionManager inst, final ConnectionRefreshListener rl, final Connection conn, final Connection rconn) {
		manager = inst;
		listener = rl;
		connection = conn;
		refreshed = rconn;
	}

	@Override
	public void run() {
		listener.connectionRefreshed(connection, refreshed);
	}

}

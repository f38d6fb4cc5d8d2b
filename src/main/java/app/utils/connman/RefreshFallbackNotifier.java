/*
 * Posted to the display thread when connectWith gets no credentials; it hands the listener the
 * placeholder connection and a new Connection built from the stored config.
 */
package app.utils.connman;

class RefreshFallbackNotifier implements Runnable {

	final ConnectionRefreshListener listener;
	final Connection connection;
	final ConnectionConfig config;
	final ConnectionManager manager;

	RefreshFallbackNotifier(final ConnectionManager inst, final ConnectionRefreshListener rl, Connection conn, final ConnectionConfig cfg) {
		manager = inst;
		listener = rl;
		connection = conn;
		config = cfg;
	}
	@Override
	public void run() {
		listener.connectionRefreshed(connection, new Connection(config));
	}

}

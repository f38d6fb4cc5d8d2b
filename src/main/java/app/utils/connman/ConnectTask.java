/*
 * Opens a connection on a worker thread and reports the outcome back on the shell's display
 * thread. run does nothing when the shell is missing or disposed. Otherwise it calls the manager's
 * connectNow, then queues either a ConnectErrorNotifier or a ConnectSuccessNotifier through
 * asyncExec. Each queued step checks the shell again, because the shell may close while the
 * connection is being made.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ConnectTask implements Runnable {

	final Shell shell;
	final ConnectionConfig config;
	final ConnectionRefreshListener listener;
	final Connection connection;
	final ConnectionManager manager;

	ConnectTask(ConnectionManager inst, Shell s, final ConnectionConfig cfg, final ConnectionRefreshListener cl, final Connection conn) {
		manager = inst;
		shell = s;
		config = cfg;
		listener = cl;
		connection = conn;
	}

	@Override
	public void run() {
		if (null == shell || shell.isDisposed()) {
			return;
		}
		final Display display = shell.getDisplay();

		ConnectionException ce = null;
		Connection conn = null;
		try {
			conn = manager.connectNow(config);
		} catch (ConnectionException e) {
			ce = e;
		}

		if (null != ce) {
			final Runnable error = new ConnectErrorNotifier(this, ce);
			display.asyncExec(() -> {
				if (!shell.isDisposed()) {
					error.run();
				}
			});
			return;
		}

		// When the shell closed while connecting, nobody takes the connection, so it is closed.
		final Connection opened = conn;
		final Runnable success = new ConnectSuccessNotifier(this, opened);
		display.asyncExec(() -> {
			if (shell.isDisposed()) {
				if (opened != null) {
					opened.close();
				}
			} else {
				success.run();
			}
		});
	}

}

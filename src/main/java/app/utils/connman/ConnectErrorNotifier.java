/*
 * On the UI thread after a failed connect, shows an error dialog naming the config, then passes
 * the listener the task's connection and a new Connection built from the task's config.
 */
package app.utils.connman;

import t3.utils.gui.dialogs.Dialogs;

class ConnectErrorNotifier implements Runnable {

	final ConnectionException error;
	final ConnectTask task;

	ConnectErrorNotifier(final ConnectTask ct, final ConnectionException e) {
		task = ct;
		error = e;
	}

	@Override
	public void run() {
		Dialogs.showError(task.shell, "Connection Error", "Failed to connect to " + task.config, error);
		task.listener.connectionRefreshed(task.connection, new Connection(task.config));
	}

}

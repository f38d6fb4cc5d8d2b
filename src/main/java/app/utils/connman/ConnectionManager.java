/*
 * Keeps the single shared list of saved MongoDB connection configs and drives opening, refreshing,
 * cloning and editing them. Connect requests first run prepareCredentials on the calling thread,
 * which can show password prompts through the UI. The connect itself then goes to a NamedThread or
 * runAsync, and results are reported through listeners posted with Display.asyncExec. Edits,
 * clones and new entries pass through a ConnectionEditor and are stored through the base class,
 * with audit records when telemetry is on. A license filter removes enterprise configs without an
 * enterprise license, and a persisted connection count limits which configs count as openable.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.connection.ClusterConnectionMode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.License;
import app.eldanex.gui.AppWindow;
import mongo.utils.Features;
import mongo.utils.InsertionMode;
import mongo.utils.NamedThread;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.store.ConnectionList;
import t3.utils.connman.store.ConnectionSource;
import t3.utils.connman.tracking.Tracker;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.PasswordPrompt;
import t3.utils.help.UiAction;
import t3.utils.settings.AppSettings;
import t3.utils.telemetry.Telemetry;
import t3.utils.analytics.UsageLogger;

/**
 * The central manager for all connections that have been made available to use.
 */
public final class ConnectionManager extends ConnectionManagerBase implements ConnectionLocator {

	/**
	 * Ceiling for the persisted connection count: incrementConnectionCount never raises it above
	 * 8, and that count caps getOpenableConnections.
	 */
	public static final int MAX_QUICK_CONNECTIONS = 8;

	/**
	 * Quick-connect actions in slot order, from QUICK_CONNECT_1 through QUICK_CONNECT_9.
	 */
	public static final List QUICK_CONNECT_TYPES = List.of(UiAction.QUICK_CONNECT_1, UiAction.QUICK_CONNECT_2, UiAction.QUICK_CONNECT_3, UiAction.QUICK_CONNECT_4,
			UiAction.QUICK_CONNECT_5, UiAction.QUICK_CONNECT_6, UiAction.QUICK_CONNECT_7, UiAction.QUICK_CONNECT_8, UiAction.QUICK_CONNECT_9);

	/**
	 * Set by openDialog or selectConnection and reset to null by closeDialog. While it is set,
	 * getParentShell uses its shell, and the editors use its editor parent.
	 */
	private ConnectionsDialog connectionsDialog = null;

	protected final MongoConnector connector;

	/**
	 * Backing list of saved configs. touchConnection and setConnectionType change it by editing a
	 * copy and passing that copy back through replaceItems.
	 */
	private final ConnectionList connectionList = new ConnectionList(false);

	// the current filter used by the Connections Manager
	// licensing is checked for each connection, and hidden if unavailable
	private final ConnectionFilter connectionFilter;

	/**
	 * Created lazily by getInstance on its first call.
	 */
	private static ConnectionManager instance;

	private Tracker tracker;

	private ConnectionManager() {
		connector = MongoConnector.getInstance();
		tracker = new Tracker();
		UsageLogger.INSTANCE.setConnectionManager(this);

		// Reserve the unique keys of all known connections
		Set set = getConnectionList().getItems().stream().map(ConnectionItem::getUniqueKey).collect(Collectors.toSet());
		// Keys from the registry's source are merged in before reserving, so one reserve call
		// covers both lists, and the set drops keys the two lists share.
		set.addAll(ConnectionRegistry.getInstance().getSource().getItems().stream().map(ConnectionItem::getUniqueKey).collect(Collectors.toSet()));
		ReservedKeys.reserve(set);

		final License license = InsertionMode.getLicense();
		// The filter is seeded with the configs that are accessible under the license current at
		// construction time.
		connectionFilter = new ConnectionFilter(license, filterAccessible(getConnectionList().getItems()));
		// Later license events only pass the new license to update; the item list given to the
		// filter here is not rebuilt.
		InsertionMode.getLicenseEvents().
			addObserver((o, obj) -> { connectionFilter.update(InsertionMode.getLicense()); });
	}

	/**
	 * The first call runs the constructor, which reads both connection lists, reserves keys and
	 * registers a license observer, so that first call carries those side effects.
	 */
	public static ConnectionManager getInstance() {
		if (null == instance) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Get the current ConnectionFilter used by the ConnectionsManager.
	 *
	 * @return The current ConnectionFilter instance
	 */
	public ConnectionFilter getConnectionFilter() {
		return connectionFilter;
	}

	/**
	 * Removes connections the user should not see and/or open based on the current MongoDB Enterprise
	 * license state.
	 *
	 * @param items The list of all connections
	 * @return A (possibly trimmed) list of items accessible to the caller
	 */
	@Override
	protected List filterAccessible(final List items) {
		// With an enterprise license the same list instance comes back unfiltered; otherwise a new
		// list without the enterprise configs is built.
		if (InsertionMode.getLicense().isEnterprise()) {
			return items;
		}
		return (List)items.stream().
			filter(i -> !((ConnectionConfig)i).isEnterprise()).
			collect(Collectors.toList());
	}

	/**
	 * A count of zero makes getOpenableConnections return nothing, because it limits its stream to
	 * this count. The save is skipped when the count is already zero.
	 */
	public void resetConnectionCount() {
		if (0 == AppSettings.getCurrent().getConnectionCount()) return;
		AppSettings.getCurrent().setConnectionCount(0);
		AppSettings.getCurrent().save();
	}

	public ConnectionList getConnectionList() {
		return connectionList;
	}

	public ConnectionsDialog getConnectionsDialog() {
		return connectionsDialog;
	}

	/**
	 * Only records the dialog, so getParentShell and the editors can attach to its shell and
	 * editor parent.
	 */
	@Override
	protected void openDialog(final Shell parent, final DialogOptions options) {
		connectionsDialog = new ConnectionsDialog(parent, this);
	}

	@Override
	protected void closeDialog() {
		connectionsDialog = null;
	}

	public void closeConnection(final Connection conn) {
		if (conn == null) return;

		Logger.debug("closing connection " + conn.getDescription());
		connector.disconnect(conn);
	}

	/**
	 * Runs on a NamedThread. It first checks whether the connection still answers a database-name
	 * refresh. If the check returns false or throws, it reconnects with the same config through
	 * connectAndTrack. The listener then gets, on the default display, the old connection plus
	 * either the same connection or the reconnected one.
	 */
	public void refreshConnection(final Connection conn, ConnectionCallback cbk, final ConnectionRefreshListener cl) {
		Runnable refreshTask = ()->{
			// Starts as true, so only a false result or a ConnectionException leads to the
			// reconnect.
			boolean isConnected = true;
			Connection connection = null;
			try {
				isConnected = connector.refreshDatabaseNames(conn, false);
			} catch (ConnectionException ce) {
				isConnected = false;
			}
			if (!isConnected) {
				connection = connectAndTrack(conn.getConfig(), cbk);
			}

			// When the reconnect failed with an exception or was interrupted, connectAndTrack
			// returned null, and the listener receives null as the refreshed connection.
			connection = isConnected ? conn : connection;
			Display.getDefault().asyncExec(new RefreshNotifier(this, cl, conn, connection));
		};
		Thread thread = new NamedThread(refreshTask, "ConnectionManager::refreshTask");
		thread.start();
	}

	public MongoConnector getConnector() {
		return connector;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public void connectById(UUID id, final Shell shell, final ConnectionRefreshListener cl) {
		// An unknown id leaves cfg null, and so does a cancelled password prompt; both skip the
		// connect thread.
		ConnectionConfig cfg = null, config = find(id);
		if (null != config) {
			cfg = prepareCredentials(config, shell);
		}
		if (null == cfg) {
			// Reports at once on the calling thread, with a null old connection and whatever
			// connectionForShell gives for this shell.
			cl.connectionRefreshed(null, (Connection)connectionForShell(shell));
			return;
		}

		// Passes null as the prior connection, so ConnectErrorNotifier hands the listener null as
		// the old connection.
		Runnable connectTask = createConnectTask(cfg, null, shell, cl);
		Thread thread = new NamedThread(connectTask, "ConnectionManager::connectTask");
		thread.start();
	}

	public void connectWith(ConnectionConfig cfg, final Shell shell, final ConnectionRefreshListener cl) {
		// Prefers the stored config with the same id, so credential prompts work from the saved
		// settings and fall back to cfg only when none is stored.
		ConnectionConfig config = find(cfg.getId());
		if (null == config) {
			config = cfg;
		}
		ConnectionConfig credConfig = prepareCredentials(config, shell);
		Connection conn = new Connection(cfg);
		// On a cancelled prompt the listener is told asynchronously on the shell's display instead
		// of a connect thread being started.
		if (null == credConfig) {
			shell.getDisplay().asyncExec(new RefreshFallbackNotifier(this, cl, conn, credConfig));
			return;
		}

		Runnable connectTask = createConnectTask(credConfig, conn, shell, cl);
		Thread thread = new NamedThread(connectTask, "ConnectionManager::connectTask");
		thread.start();
	}

	private Runnable createConnectTask(ConnectionConfig cfg, Connection conn, final Shell shell, final ConnectionRefreshListener cl) {
		return new ConnectTask(this, shell, cfg, cl, conn);
	}

	@Override
	public ConnectionConfig find(UUID idKey) {
		// Linear scan in getAllConnections order that returns the first config whose id equals
		// idKey. A null idKey also matches a config whose id is null.
		List cfgs = getAllConnections();
		for (Iterator itr = cfgs.iterator(); itr.hasNext(); ) {
			ConnectionConfig cfg = (ConnectionConfig) itr.next();
			if ((null == idKey && null == cfg.getId()) || cfg.getId().equals(idKey)) {
				return cfg;
			}
		}
		return null;
	}

	/**
	 * Connects to MongoDB asynchronously, which allows monitoring the connection with a
	 * progress bar.
	 *
	 * @param connectionConfig The connection/cluster to connect to.
	 * @return A ListableFuture object or null on error.
	 */
	public ListenableFuture connectAsync(final ConnectionConfig connectionConfig, final ConnectReason reason, final ConnectionCallback tracker) {
		// Usage is logged before any check, so it is recorded even when the connect is later
		// refused or cancelled.
		UsageLogger.INSTANCE.logConnected(connectionConfig, reason);

		Shell parentShell = getParentShell();
		if (null == parentShell) {
			throw new NullPointerException("Failed to select a parent shell.");
		}
		// Enterprise configs need the ENTERPRISE_URI feature; when checkFeature returns false, the
		// method returns null without connecting.
		if (connectionConfig.isEnterprise() && !InsertionMode.checkFeature(getParentShell(), Features.ENTERPRISE_URI)) {
			return null;
		}

		ConnectionConfig editedConfig = prepareCredentials(connectionConfig, parentShell);
		if (null == editedConfig) {
			return null;
		}

		// Test connections never change the count. Other reasons raise it only when the prepared
		// config is not already among the tree's openable connections.
		if (reason != ConnectReason.TEST_CONNECTION) {
			if (!AppWindow.getInstance().getConnectionTree().getOpenableConnections().contains(editedConfig)) {
				incrementConnectionCount();
			}
		}
		
		// runAsync is given connectAndTrack, whose result is null when connectWithProgress throws
		// or the thread was interrupted.
		return runAsync(()->connectAndTrack(editedConfig, tracker));
	}
	
	/**
	 * Tries, in order, the open connections dialog's shell, the active shell of the current
	 * thread's display, then the main window's shell. As a last resort it creates a bare new
	 * shell, so it never returns null. On a worker thread Display.getCurrent() is null, so the
	 * second step is skipped.
	 */
	private Shell getParentShell() {
		Shell parentShell = null;
		if (getConnectionsDialog() != null && getConnectionsDialog().getShell() != null) {
			parentShell = getConnectionsDialog().getShell();
		}
		if (parentShell == null && Display.getCurrent() != null) {
			parentShell = Display.getCurrent().getActiveShell();
		}
		if (parentShell == null) {
			parentShell = AppWindow.getInstance().getShell();
		}
		if (null == parentShell) {
			Logger.warn("Failed to find a parent Shell");
			parentShell = new Shell(SWT.NONE);
		}
		return parentShell;
	}

	@Override
	ListenableFuture discoverReplicaSet(final ConnectionConfig connectionConfig, final ConnectionCallback tracker) {
		Shell parentShell = getParentShell();
		if (null == parentShell) {
			Logger.error("Failed to select a parent shell.");
			return null;
		}

		// A standard-format config needs at least one host, and an SRV config needs a seed list;
		// otherwise the user is told and null is returned before any prompt.
		if ((connectionConfig.getTopology() == ConnectionStringFormat.STANDARD) && connectionConfig.getHosts().isEmpty()) {
			MessageDialog.openInformation(parentShell,
				"Replica Set Discovery",
				"The Replica Set Member Discovery feature needs at least one seed server to work.\n\nPlease add at least one replica set member to the list.");
			return null;
		}

		if ((connectionConfig.getTopology() == ConnectionStringFormat.SRV) && connectionConfig.getSrvSeeds().isEmpty()) {
			MessageDialog
				.openInformation(parentShell, "Replica Set Discovery",
					"The Replica Set Member Discovery feature needs seedlist server to work.\n\nPlease add seedlist server in the textbox.");
			return null;
		}

		ConnectionConfig editedConfig = prepareCredentials(connectionConfig, parentShell);
		if (null == editedConfig) {
			return null;
		}
		// assume we are using multiple connections to discover the replicaset
		// this ensures separate connections to each host rather than just an overall
		// cluster connection
		editedConfig.setClusterMode(ClusterConnectionMode.MULTIPLE);

		// Unlike connectAndTrack, this path neither updates the last-connected time nor checks
		// isConnected. A ConnectionException yields null, and an interrupt closes the connection.
		return runAsync(() -> {
			Connection conn;
			try {
				conn = connectWithProgress(editedConfig, tracker);
			} catch (ConnectionException e) {
				return null;
			}
			return checkInterrupted(conn);
		});
	}

	// If the connection thread was interrupted, close the connection and return null instead
	private Connection checkInterrupted(Connection conn) {
		// isInterrupted leaves the flag set, so callers further up the thread still see the
		// interrupt.
		if (Thread.currentThread().isInterrupted()) {
			Logger.debug("Connection thread interrupted, closing {0}", conn);
			// If closing throws, the assignment to null is skipped and the connection is still
			// returned, with the error only logged.
			try {
				closeConnection(conn);
				conn = null;
			} catch (Throwable ignored) {
				Logger.warn(ignored);
			}
		}
		return conn;
	}

	// Prompts for any passwords that are not stored in the config.
	// Returns a copy holding them, or null if the user cancelled a prompt.
	public ConnectionConfig prepareCredentials(final ConnectionConfig config, final Shell parentShell) {
		// Each flag is true when the matching stored value is non-empty, and each prompt below
		// needs its flag. For example, useSslPassword comes from the SSL key even though it gates
		// the client certificate prompt.
		final boolean useDbPassword = !config.getPrimaryCredential().isEmpty() ? true : false;
		final boolean useSshPassword = !config.getSshPassword().isEmpty() ? true : false;
		final boolean useSshKey = !config.getSshKey().isEmpty() ? true : false;
		final boolean useSslPassword = !config.getSslKey().isEmpty() ? true : false;
		// All prompt answers are written into ret, never into config. The false argument passed
		// with each password is kept as written.
		ConnectionConfig ret = ConnectionConfig.copyOf(config);

		// Prompts run in a fixed order: SSH, then database, then client certificate. Cancelling
		// any of them returns null at once, so no later prompt appears.
		if (config.isSshEnabled()) {
			switch (config.getSshAuthType()) {
			case PASSWORD:
				// The SSH password prompt also needs a non-empty SSH user.
				if (useSshPassword && !Strings.isNullOrEmpty(config.getSshUser())) {
					String fmt = "Please provide the password for the SSH tunnel:%n%nUser: %s%n%nYour password will be used to connect to:%nSSH Server: %s%n%nPassword (it will not be stored):";
					String longMessage = String.format(fmt, config.getSshUser(), config.getSshHost());
					if (promptForPassword(
							parentShell,
							"Authentication: SSH Tunnel",
							longMessage,
							(ignored) -> {
								ret.setSshPassword(ignored, false);
							})) {
						return null;
					}
				}
				break;

			case PRIVATE_KEY:
				// The passphrase prompt also needs usesSshKey to be true and a non-empty key path.
				if (config.usesSshKey() && useSshKey && !Strings.isNullOrEmpty(config.getSshKeyPath())) {
					String fmt = "Please provide the passphrase for the SSH private key:%n%nPrivate Key: %s%nUser: %s%n%nYour password will be used to connect to:%nSSH Server: %s%n%nPassword (it will not be stored):";
					String longMessage = String.format(fmt, config.getSshKeyPath(), config.getSshUser(), config.getSshHost());
					if (promptForPassword(
							parentShell,
							"Authentication: SSH Tunnel",
							longMessage,
							(ignored) -> {
								ret.setSshKeyPassphrase(ignored, false);
							})) {
						return null;
					}
				}
				break;

			default:
				break;

			}

		}

		if (useDbPassword) {
			// Only LDAP, SHA1 and SHA256 prompt, and only when a username is set; any other
			// mechanism reaches default and gets no prompt.
			switch (config.getAuthMechanism()) {
			case LDAP:
				if (!Strings.isNullOrEmpty(config.getUsername())) {
					// The first seed host names the server in the message, or an empty string when
					// there are no seed hosts.
					String server = config.getSeedHosts().isEmpty() ? "" : (String) config.getSeedHosts().get(0);
					String fmt = "Please provide the password to connect to your MongoDB:%n%nUser: %s%n%nYour password will be used to connect to:%n%s%n%nPassword (it will not be stored):";
					String longMessage = String.format(fmt, config.getUsername(), server);
					if (promptForPassword(parentShell, "Authentication: LDAP", longMessage,
							(ignored) -> {
								ret.setDbPassword(ignored, false);
							})) {
						return null;
					}
				}
				break;

			case SHA1:
			case SHA256:
				if (!Strings.isNullOrEmpty(config.getUsername())) {
					String server = config.getSeedHosts().isEmpty() ? "" : (String) config.getSeedHosts().get(0);
					String fmt = "Please provide the password to connect to your MongoDB:%n%nUser: %s%n%nYour password will be used to connect to:%nServer: %s%nDatabase: %s%n%nPassword (it will not be stored):";
					String longMessage = String.format(fmt, config.getUsername(), server, config.getDatabase());
					if (promptForPassword(parentShell, "Authentication: Database",
							longMessage,
							(pw) -> {
								ret.setDbPassword(pw, false);
							})) {
						return null;
					}
				}

				break;

			default:
				break;

			}
		}

		// All four conditions must hold: SSL on, client certificates on, the flag set and a
		// non-empty certificate path.
		if (config.isSslEnabled() && config.isClientCertEnabled() && useSslPassword && !Strings.isNullOrEmpty(config.getClientCertPath())) {
			String fmt = "Please provide the password for your Client Certificate:%n%nClient Certificate:%s%n%nYour Client Certificate will be used to connect to:%n%s%n%nPassword (it will not be stored):";
			String longMessage = String.format(fmt, config.getClientCertPath(),
					config.getHosts().isEmpty() ? "" : ((ConnectionEntry) config.getHosts().get(0)).getAddress());
			if (promptForPassword(parentShell, "SSL - Client-side Certificate",
					longMessage,
					(pw) -> {
						ret.setClientCertPassword(pw, false);
					})) {
				return null;
			}
		}
		// The returned copy carries the original's unique key.
		ret.setUniqueKey(config.getUniqueKey());
		return ret;
	}


	/**
	 * Prompts the user for a password, synchronizing with the UI from a separate
	 * thread as long as it isn't the main thread. Occurs "synchronously".
	 * @param msg A longer message to communicate to the user, including MongoDB info
	 *         and anything they may think would be useful in deciding whether to type
	 *         in their password.
	 *@param acceptor A Consumer<char[]> whose accept method will receive the password.
	 * @return false to continue, true to abort.
	 */
	private boolean promptForPassword(final Shell parentShell, final String title, final String msg, final Consumer<char[]> acceptor) {
		// Starts as true, meaning abort, and is overwritten with whether open returned 1. syncExec
		// blocks the calling thread until the runnable ends, so worker threads can prompt too, and
		// on the UI thread it runs the runnable directly. The acceptor runs only when open
		// returned something other than 1. The finally block disposes the dialog even if the
		// acceptor throws.
		final AtomicBoolean result = new AtomicBoolean(true);
		parentShell.getDisplay().syncExec(
			() -> {
				PasswordPrompt dialog = new PasswordPrompt(parentShell, title, msg, "", null);
				try {
					result.set(1 == dialog.open());
					if (result.get()) {
						return;
					}
					acceptor.accept(dialog.getPassword());
				} finally {
					dialog.dispose();
				}
			});
		return result.get();
	}

	/**
	 * Opens the new-connection editor on a blank config placed in the given group. The index -1 is
	 * the same value a clone gets when it moves to another group.
	 */
	@Override
	public void createConnection(final UUID groupId) {
		ConnectionConfig cfg = ConnectionConfig.createBlank();
		cfg.setGroupId(groupId);
		openConnectionEditor(cfg, false /*clone*/, -1 /*index*/);
	}

	@Override
	public ListenableFuture connectRecent(final UUID id, final Shell parentShell) {
		ConnectionConfig item = find(id);
		if (item == null) return null;

		// The tracker is a progress dialog without a bar. It is opened blocking only after
		// connectAsync has started the connect.
		ProgressTrackerDialog tracker = createProgressDialog(parentShell);
		tracker.setConnection(item);
		tracker.setShowProgressBar(false);

		ListenableFuture future = connectAsync(item, ConnectReason.RECENT_CONNECTION_WELCOME_TAB, tracker);

		// A null future means the connect was refused or a prompt was cancelled. Any pending
		// refresh runs here, because the tracker, whose refresh callback is refreshConnections, is
		// never opened.
		if (future == null) {
			if (hasPendingRefresh()) {
				refreshConnections();
			}
			return null;
		}

		tracker.setBlockOnOpen(true);
		// Any non-zero return from the dialog gives null to the caller, even if the connect is
		// still under way.
		if (0 != tracker.open()) {
			return null;
		}
		return future;
	}

	/**
	 * Display the connection editor to edit an existing connection.
	 */
	@Override
	boolean editConnection(final UUID id) {
		ConnectionConfig item = (ConnectionConfig)findItem(id);
		if (null == item) return false;
		UUID selectedGroup = item.getGroupId();

		ConnectionEditor ce = new ConnectionEditor(getParentShell(), this);
		ce.setTitle("Edit Connection");
		try {
			ce.setConnection(item);
		} catch (IllegalArgumentException iae) {
			Dialogs.showError(getParentShell(), "Error", iae);
			return false;
		}
		// Needs an open connections dialog, because getConnectionsDialog() is dereferenced here.
		ce.setEditorParent(getConnectionsDialog().getEditorParent());

		// Single-element array, so the save-validator lambda can report back whether the save
		// should create a new connection.
		final boolean[] asNew = new boolean[1];
		// Snapshot taken before editing, which the validator compares with the editor's current
		// config.
		final ConnectionConfig oldCfg = ConnectionConfig.copyOf(item);
		ce.setSaveValidator(()->{
			// c is non-null when this connection is open in the tree. An open connection whose
			// config differs needs confirmation: confirming switches the save to a new connection,
			// and declining makes the validator return false.
			Connection c = AppWindow.getInstance().getConnectionTree().findOpenConnection(item.getId());
			boolean notOpen = null != c;
			boolean cfgsMatch = configsMatch(oldCfg, ce.getConnection());
			boolean ret = notOpen && !cfgsMatch ? false : true;
			if (!ret) {
				if (!Dialogs.confirm(getParentShell(), "Connection currently in use", "Changes to a connection cannot be saved while the connection is open in the connections tree. Do you wish to save the changes as a new connection instead?", "Save as new connection")) {
					return false;
				}
				asNew[0] = true;
				return true;
			}
			asNew[0] = false;
			return true;
		});

		// A cancelled editor changes nothing and records a failed Edit audit entry when telemetry
		// is on.
		if (0 != ce.open()) {
			if (Telemetry.isEnabled()) {
				ConnectionAudit.record(ZonedDateTime.now(), "Connection Manager", ce.getConnection().getName(), "Edit", false);
			}
			return false;
		}

		ConnectionConfig config = ce.getConnection();
		ce.applyChanges();
		if (ce.isColorChanged()) {
			Logger.debug("resetting connection color");
			item.getColorLabel().reset();
		}
		if (asNew[0]) {
			// Save-as-new picks a free name by appending a counter. With Prod and Prod (1) both
			// taken, the loop tries Prod (1), then settles on Prod (2). The copy also gets a fresh
			// id and is appended.
			Set names = getAllConnections().stream().map(ConnectionItem::getName).collect(Collectors.toSet());
			String newName = config.getName(); int i = 1;
			while (names.contains(newName)) {
				newName = String.format("%s (%d)", config.getName(), i++);
			}
			config.setName(newName);
			config.setId(UUID.randomUUID());
			storeConnection(config, -1);
			if (Telemetry.isEnabled()) {
				ConnectionAudit.record(ZonedDateTime.now(), "Connection Manager", ce.getConnection().getName(), "New Connection", true);
			}
			return true;
		}

		// The stored item's last-connected time carries over before the stored config is replaced
		// under the same id and the previous group.
		config.setLastConnected(item.getLastConnected());
		if (Telemetry.isEnabled()) {
			ConnectionAudit.record(ZonedDateTime.now(), "Connection Manager", ce.getConnection().getName(), "Edit", true);
		}
		return replaceConnection(config, id, selectedGroup);
	}

	/**
	 * Compares configs, ignoring the id, group, slot and unique key.
	 *
	 * @return true if the configs match
	 */
	private static boolean configsMatch(final ConnectionConfig oldCfg, final ConnectionConfig newCfg) {
		// Works on blank copies so neither argument is changed. The four credential-like values
		// are compared directly, and everything else through getSignature with normalization
		// turned off. Any exception while building a signature counts as a mismatch.
		ConnectionConfig o1 = ConnectionConfig.createBlank();
		ConnectionConfig o2 = ConnectionConfig.createBlank();
		o1.copyFrom(oldCfg, true);
		o2.copyFrom(newCfg, true);
		o2.setId(o1.getId());
		o2.setGroupId(o1.getGroupId());
		o2.setSlot(o1.getSlot());
		o2.setUniqueKey(o1.getUniqueKey());
		if (!o1.getPrimaryCredential().equals(o2.getPrimaryCredential())) return false;
		if (!o1.getSslKey().equals(o2.getSslKey())) return false;
		if (!o1.getSshKey().equals(o2.getSshKey())) return false;
		if (!o1.getSshPassword().equals(o2.getSshPassword())) return false;
		o1.setNormalized(false);
		o2.setNormalized(false);
		try {
			return o1.getSignature().equals(o2.getSignature());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Create a copy of the currently selected connection and open it in the config editor window.
	 *
	 * @param id The id of the config to copy
	 */
	@Override
	void cloneConnection(final UUID id) {
		// An unknown id does nothing. Otherwise the clone is offered right after the original in
		// getAllConnections order: an original at index 3 gives insertIndex 4.
		ConnectionConfig cfg = null;
		int insertIndex = -1;
		List configs = getAllConnections();
		for (Iterator itr = configs.iterator(); itr.hasNext(); ) {
			ConnectionConfig orig = (ConnectionConfig) itr.next();
			if (id.equals(orig.getId())) {
				cfg = orig;
				break;
			}
		}

		if (null == cfg) {
			return;
		}
		ConnectionConfig clone = ConnectionConfig.copyOf(cfg);
		clone.setId(UUID.randomUUID());
		clone.setName("Copy of " + clone.getName());
		insertIndex = configs.indexOf(cfg) + 1;

		openConnectionEditor(clone, true /*clone*/, insertIndex);
	}

	private void openConnectionEditor(final ConnectionConfig iCfg, final boolean cloning, final int index) {
		final ConnectionEditor editor = new ConnectionEditor(getParentShell(), this);
		editor.setTitle("New Connection");
		editor.setConnection(iCfg);
		editor.setEditorParent(getConnectionsDialog().getEditorParent());
		ConnectionConfig config = iCfg;

		boolean result = 0 == editor.open();
		if (result) {
			config = editor.getConnection();
			editor.applyChanges();
			int actualIndex = index;
			// A clone moved to another group in the editor gets -1, because its index was taken
			// from the original's position.
			if (cloning && !Objects.equals(iCfg.getGroupId(), config.getGroupId())) {
				actualIndex = -1;
			}
			storeConnection(config, actualIndex);
		}
		// The audit entry is written for both outcomes; on cancel it uses the name of the config
		// that was passed in.
		if (Telemetry.isEnabled()) {
			ConnectionAudit.record(ZonedDateTime.now(), "Connection Manager", config.getName(), cloning ? "Clone" : "New Connection", result);
		}
	}

	/**
	 * Like openConnectionEditor without the clone case: it always stores with index -1 and audits
	 * a cancel under the default config's name.
	 */
	void addConnection(final ConnectionConfig defaultConfig) {
		ConnectionEditor ce = new ConnectionEditor(getParentShell(), getInstance());
		ce.setTitle("New Connection");
		ce.setConnection(defaultConfig);
		ce.setEditorParent(getConnectionsDialog().getEditorParent());
		if (0 != ce.open()) {
			if (Telemetry.isEnabled()) {
				ConnectionAudit.record(ZonedDateTime.now(), "Connection Manager", defaultConfig.getName(), "New Connection", false);
			}
			return;
		}
		ConnectionConfig config = ce.getConnection();
		ce.applyChanges();
		storeConnection(config, -1 /*index*/);
		if (Telemetry.isEnabled()) {
			ConnectionAudit.record(ZonedDateTime.now(), "Connection Manager", config.getName(), "New Connection", true);
		}
	}

	protected ConnectionConfig newConnectionTemplate() {
		return ConnectionConfig.createBlank();
	}

	/**
	 * @return the connection with the specified name.
	 */
	@Override
	ConnectionConfig findConnection(final String name) {
		return ReadPreferenceFactory.findConnection(name);
	}

	/**
	 * @return the connections with the specified name.
	 */
	@Override
	List findConnectionsByName(final String name) {
		return ReadPreferenceFactory.findConnectionsByName(name);
	}

	/**
	 * Return a String describing the connection.
	 *
	 * @return A pretty printed string descripting the connection
	 */
	@Override
	String describeConnection(final ConnectionConfig config, final boolean compact, final boolean anonymous) {
		return ReadPreferenceFactory.describe(config, compact, anonymous);
	}


	@Override
	String describeConnections(final Collection configs, final boolean compact, final boolean anonymous) {
		return ReadPreferenceFactory.describeAll(configs, compact, anonymous);
	}

	/**
	 * Saturates at MAX_QUICK_CONNECTIONS. A count of 7 becomes 8 and is saved, while at 8 nothing
	 * is written.
	 */
	private void incrementConnectionCount() {
		final int currentCount = AppSettings.getCurrent().getConnectionCount();
		if (currentCount >= MAX_QUICK_CONNECTIONS) return;
		AppSettings.getCurrent().setConnectionCount(currentCount + 1);
		AppSettings.getCurrent().save();
	}

	private void touchConnection(final ConnectionConfig config) {
		// The copy holds the same config objects, so setLastConnected changes the listed item
		// itself, and replaceItems then stores the list. An id not in the list still leads to
		// replaceItems with an unchanged list.
		List copy = new ArrayList(getConnectionList().getItems());
		for (Iterator iterator = copy.iterator(); iterator.hasNext(); ) {
			ConnectionConfig item = (ConnectionConfig)iterator.next();
			if (item.getId().equals(config.getId())) {
				item.setLastConnected(Instant.now());
				break;
			}
		}
		getConnectionList().replaceItems(copy);
	}

	@Override
	public void setConnectionType(UiAction type, ConnectionConfig... configs) {
		// Applies the action to every saved config whose id appears among configs. An empty
		// configs array still replaces the items unchanged.
		List copy = new ArrayList(getConnectionList().getItems());
		for (Iterator iterator = copy.iterator(); iterator.hasNext(); ) {
			ConnectionConfig item = (ConnectionConfig)iterator.next();
			if (Arrays.stream(configs).map(ConnectionConfig::getId).anyMatch(id->id.equals(item.getId()))) {
				item.applyAction(type);
			}
		}
		getConnectionList().replaceItems(copy);
	}

	@Override
	protected void onConnectionsClosed(final List configs) {
		// Lowers the count by one for each closed config found among the openable ones, and stops
		// at zero. The openable set is computed from the old count before any decrement. For
		// example, a count of 3 with two openable configs among those closed leaves 1, which is
		// then saved.
		int count = AppSettings.getCurrent().getConnectionCount();
		if (0 == count) return;
		Collection openableConnections = getOpenableConnections();
		for (Iterator iterator = configs.iterator(); iterator.hasNext(); ) {
			ConnectionConfig config = (ConnectionConfig)iterator.next();
			if (openableConnections.contains(config)) {
				count--;
			}
			if (0 == count) {
				break;
			}
		}
		AppSettings.getCurrent().setConnectionCount(count);
		AppSettings.getCurrent().save();
	}

	public Collection getOpenableConnections() {
		// Returns the first N accessible, non-hidden configs in list order, where N is the
		// persisted count. A count of 2 keeps the first two visible configs, and 0 keeps none.
		ConnectionFilter filter = getConnectionFilter();
		return (Collection)filterAccessible(getConnectionList().getAllItems()).
			stream().
			filter(i -> !filter.isHidden((ConnectionConfig)i)).
			limit(AppSettings.getCurrent().getConnectionCount()).
			collect(Collectors.toList());
	}

	public List getConnectionsByType(UiAction type) {
		// Uses the same accessibility and hidden filters but without the count limit, and keeps
		// configs whose type is the given action.
		ConnectionFilter filter = getConnectionFilter();
		return (List)filterAccessible(getConnectionList().getAllItems()).
			stream().
			filter(i -> !filter.isHidden((ConnectionConfig)i)).
			filter(i -> ((ConnectionConfig)i).getType() == type).
			collect(Collectors.toList());
	}

	private Connection connectAndTrack(final ConnectionConfig connectionConfig, final ConnectionCallback tracker) {
		// The last-connected time is updated only for a connected result. A ConnectionException
		// leaves c null, and the interrupt check then runs on whichever value c holds.
		Connection c = null;
		try {
			c = connectWithProgress(connectionConfig, tracker);
			if (c.isConnected()) {
				touchConnection(c.getConfig());
			}
		} catch (ConnectionException e) {

		}
		return checkInterrupted(c);
	}

	@Deprecated
	public Connection getConnectionByName(final String name) throws ConnectionException {
		// Connects synchronously on the calling thread to the first config with exactly this name,
		// with no credential prompt, tracking or last-connected update. An unknown name gives
		// null.
		ConnectionConfig cfg = null;
		List cfgs = getAllConnections();
		for (Iterator itr = cfgs.iterator(); itr.hasNext(); ) {
			ConnectionConfig config = (ConnectionConfig) itr.next();
			if (config.getName().equals(name)) {
				cfg = config;
				break;
			}
		}
		if ( null == cfg) {
			return null;
		}

		return connectNow(cfg);
	}

	/* package */ final Connection connectNow(final ConnectionConfig config) throws ConnectionException {
		// ConnectTask calls this on its worker thread; connect failures reach the caller as
		// ConnectionException.
		return connector.connect(config);
	}

	private Connection connectWithProgress(final ConnectionConfig item, ConnectionCallback tracker) throws ConnectionException {
		// Without a tracker, a default progress dialog for this config is built. If SWT refuses,
		// the error is logged and connectChecked runs with a null tracker.
		if (null == tracker) {
			try {
				Logger.warn("No progress tracker: Providing default ProgressTrackerDialog");
				tracker = createProgressDialog(getParentShell());
				((ProgressTrackerDialog)tracker).setConnection(item);
			} catch (SWTException | SWTError swtError) {
				Logger.error(swtError, "Failed to get a Shell for a default ProgressTrackerDialog. ");
			}
		}
		return connector.connectChecked(item, tracker, null);
	}

	public ProgressTrackerDialog createProgressDialog(final Shell parent) {
		// Every progress dialog made here gets refreshConnections as its refresh callback.
		ProgressTrackerDialog ctd = new ProgressTrackerDialog(parent);
		ctd.setRefreshCallback(this::refreshConnections);
		return ctd;
	}

	/**
	 * Preselects the first config, or nothing when the list is empty. A non-zero dialog return
	 * gives null. The finally block clears connectionsDialog so getParentShell does not pick the
	 * closed dialog's shell later.
	 */
	public ConnectionConfig selectConnection(final Shell shell) {
		try {
			connectionsDialog = new ConnectionsDialog(shell, this, DialogMode.SELECT);
			List cfgs = getAllConnections();
			connectionsDialog.setItems(cfgs, cfgs.isEmpty() ? null : (ConnectionConfig)cfgs.get(0));
			if ( 0 != connectionsDialog.open() ) { return null; }
			ConnectionConfig selection = connectionsDialog.getSelection();
			return selection;
		} finally {
			closeDialog();
		}
	}

	@Override
	public ConnectionRestrictions getRestrictions() {
		return getConnectionFilter();
	}

	@Override
	public DialogHost getDialogHost() {
		return getConnectionsDialog();
	}

	@Override
	public ConnectionSource getSource() {
		return getConnectionList();
	}

	@Override
	protected ConnectionItem newItem() {
		return newConnectionTemplate();
	}

	@Override
	public void closeItem(final Object item) {
		// The item must be a Connection; any other type makes the cast throw ClassCastException.
		closeConnection((Connection)item);
	}

	@Override
	public Future connectItem(final ConnectionItem item, ConnectReason reason, ConnectionCallback cb) {
		// The item must be a ConnectionConfig. The result is whatever connectAsync returns,
		// including null when the connect is refused or cancelled.
		return connectAsync((ConnectionConfig)item, reason, cb);
	}
}

/*
 * Opens MongoDB client connections from a ConnectionConfig and runs admin and statistics commands
 * over them, handing results to callbacks. openConnection drives setup in a fixed order: optional
 * delay, host resolution, SSH tunnels, Kerberos properties, then createClientSettings, which adds
 * credentials, timeouts and a socket factory chosen by applySocketFactory and configureSsl. After
 * the client exists it checks authentication and reads user info, server status, database names,
 * version and feature compatibility version into the Connection, closing the client and cached SSH
 * session if any step throws. Most other public methods wrap one command in a Runnable run by
 * AsyncRunner and send errors to an optional error callback.
 */
package t3.utils.connman.mongo;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoQueryException;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.SocketSettings;
import com.mongodb.connection.SocketStreamFactory;
import com.mongodb.connection.SslSettings;
import com.mongodb.internal.dns.DefaultDnsResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.SocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import mongo.utils.InsertionMode;
import mongo.utils.Links;
import mongo.utils.NamedThread;
import mongo.utils.PluralText;
import mongo.utils.StatsReport;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ClusterConfig;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionCallback;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionException;
import app.utils.connman.NullCallback;
import app.utils.connman.ReadPreferenceFactory;
import t3.utils.connman.gssapi.KerberosCallbackHandler;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.version.ServerVersion;
import t3.utils.document.DocumentNode;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.document.ValueFormatter;
import t3.utils.mongo.MongoResults;
import t3.utils.net.DirectSocketFactory;
import t3.utils.platform.RuntimeChecks;
import t3.utils.reports.source.ReportSource;
import t3.utils.ssh.SshSession;
import t3.utils.ssh.SshTunnelException;
import t3.utils.certs.CertificateUsagePreference;
import t3.utils.connman.tls.TlsProtocol;
import t3.utils.ssl.SslConfigurator;
import t3.utils.tree.async.AsyncRunner;
import t3.utils.users.UserInfoParser;
import t3.utils.users.model.UserEntry;
import t3.utils.users.model.UserInfo;
import t3.utils.users.model.UserInfoBuilder;

/**
 * Single shared connector with no state besides the instance field, so each method works only from
 * its arguments and the Connection or config it is given.
 */
public class MongoConnector {

	private static MongoConnector instance = null;

	private MongoConnector() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MongoConnector getInstance() {
		if (instance == null) {
			instance = new MongoConnector();
		}
		return instance;
	}

	/**
	 * Produces PEM text for a certificate: the DER bytes from getEncoded are Base64-encoded and
	 * written 64 characters per line with CRLF endings between BEGIN and END marker lines. For
	 * example, 100 Base64 characters give one line of 64 and one of 36.
	 */
	private byte[] toPem(Certificate cert) throws CertificateEncodingException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = cert.getEncoded();

		os.write("-----BEGIN CERTIFICATE-----\r\n".getBytes(StandardCharsets.US_ASCII));
		int lineSize = 0;
		byte[] base64 = Base64.getEncoder().encode(buffer);
		for (byte b : base64) {
			os.write(b);
			lineSize++;
			if (lineSize == 64) {
				os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				lineSize = 0;
			}
		}
		// Closes a last partial line; when the length is an exact multiple of 64 the last line
		// already ended with CRLF at the counter reset, so no blank line is added.
		if (lineSize != 0) {
			os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		os.write("-----END CERTIFICATE-----\r\n".getBytes(StandardCharsets.US_ASCII));
		return os.toByteArray();
	}

	/**
	 * Picks the cluster settings block that matches the connection type; a standalone or any other
	 * type gives an empty Optional, as does a null block from the config.
	 */
	public static Optional<ClusterConfig> getClusterConfig(ConnectionConfig config) {
		ClusterConfig clusterSettings = null;

		if (config.getConnectionType().isReplicaSet()) {
			clusterSettings = config.getReplicaSetConfig();
		} else if (config.getConnectionType().isShardedCluster()) {
			clusterSettings = config.getShardedClusterConfig();
		} else if (config.getConnectionType().isDNSSeedlist()) {
			clusterSettings = config.getDnsSeedlistConfig();
		}

		return Optional.ofNullable(clusterSettings);
	}

	/**
	 * Gives the replica set name the driver must require: the plain name for replica sets, the
	 * SRV-specific name for DNS seedlists, and empty for other types or when the name is null or
	 * empty, so an unset name puts no restriction on the cluster.
	 */
	private Optional<String> getRequiredReplicaSetName2(ConnectionConfig config) {
		String replicaSetName = null;
		if (config.getConnectionType().isReplicaSet()) {
			replicaSetName = config.getReplicaSetName();
		} else if (config.getConnectionType().isDNSSeedlist()) {
			replicaSetName = config.getSrvReplicaSetName();
		}
		if (Strings.isNullOrEmpty(replicaSetName)) {
			return Optional.empty();
		}
		return Optional.of(replicaSetName);
	}

	/**
	 * Builds the driver settings from the config and the already resolved host list; all timeouts
	 * from the config are read as milliseconds. applySocketFactory runs last and can throw while
	 * setting up SSL, in which case no settings are returned and openConnection fails.
	 */
	private MongoClientSettings createClientSettings(ConnectionConfig config, List hosts,
			ConnectionCallback callback) throws Exception {
		MongoClientSettings.Builder builder;

		builder = MongoClientSettings.builder().applicationName(InsertionMode.getName());

		// Cluster settings
		builder.applyToClusterSettings(settingsBuilder -> {
			// Listeners, timeout and hosts are set before the standalone return, so standalone
			// connections get them too.
			settingsBuilder.addClusterListener(config.getTopologyListeners());
			settingsBuilder.serverSelectionTimeout(config.getServerSelectionTimeout(), TimeUnit.MILLISECONDS);
			settingsBuilder.hosts(hosts);

			// Standalone connections stop here, leaving read preference, required replica set name
			// and connection mode at driver defaults.
			if (config.getConnectionType().isStandalone()) {
				return;
			}

			getClusterConfig(config).ifPresent(clusterSettings -> {
				// The read preference goes on the outer builder from inside this lambda, so it is
				// only set for non-standalone types that have a cluster config.
				builder.readPreference(ReadPreferenceFactory.create((ClusterConfig) clusterSettings,
						config.getReadPreferenceSettings()));
			});
			getRequiredReplicaSetName2(config).ifPresent(settingsBuilder::requiredReplicaSetName);

			// The connection mode is taken from the config only for these three cluster types.
			if (config.getConnectionType().isShardedCluster() || config.getConnectionType().isReplicaSet()
					|| config.getConnectionType().isDNSSeedlist()) {
				settingsBuilder.mode(config.getClusterConnectionMode());
			}
		});

		// Login credentials
		createCredential(config).ifPresent(builder::credential);

		// Connection pool settings
		builder.applyToConnectionPoolSettings(settingsBuilder -> {
			settingsBuilder.maxConnectionIdleTime(config.getMaxConnectionIdleTime(), TimeUnit.MILLISECONDS);
		});

		// Socket settings
		builder.applyToSocketSettings(settingsBuilder -> {
			settingsBuilder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
			settingsBuilder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
		});

		builder.retryWrites(config.isRetryWrites());

		applySocketFactory(config, callback, builder);

		return builder.build();
	}

	/**
	 * Builds an SslConfigurator in three steps: trust setting, then an optional client certificate
	 * with its protocol, then the root CA source. Missing or unreadable certificate files throw
	 * before any socket is opened. applySocketFactory calls clearSensitiveData on the result in a
	 * finally block once the socket factory is created.
	 */
	private SslConfigurator configureSsl(ConnectionConfig config, ConnectionCallback callback) throws Exception {
		callback.progress("Configuring SSL connection");
		SslConfigurator sslConf = SslConfigurator.create();

		sslConf = sslConf.withTrustSetting(config.getSslTrustSetting());

		// client certificate is set
		if (!Strings.isNullOrEmpty(config.getClientCertificatePath())) {
			// The client certificate file must exist and be readable; each check throws with the
			// configured path in the message.
			File clientCertificateFile = Paths.get(config.getClientCertificatePath()).toFile();
			if (!clientCertificateFile.exists()) {
				throw new Exception("SSL Client Certificate does not exist: " + config.getClientCertificatePath());
			}
			if (!clientCertificateFile.canRead()) {
				throw new Exception("SSL Client Certificate is not readable: " + config.getClientCertificatePath());
			}
			TlsProtocol sslVersion = config.getTlsProtocol();
			// When the runtime requires TLS 1.2, that protocol replaces the one chosen in the
			// config.
			if (RuntimeChecks.requiresTls12()) {
				sslVersion = TlsProtocol.TLSv1_2;
			}
			// Effectively final copies so the lambda below can capture them.
			TlsProtocol finalSslVersion = sslVersion;
			SslConfigurator finalSslConf = sslConf;
			// Without a client-certificate password the function gets null and the key is read
			// unencrypted.
			sslConf = (SslConfigurator) config.getClientCertificatePassword().apply((Function<char[], SslConfigurator>) pass -> {
				return finalSslConf.withProtocol(finalSslVersion.getProtocol())
						.withClientCertificate(config.getClientCertificatePath(), pass);
			});
		} else {
			// Without a client certificate path X.509 authentication fails early; other mechanisms
			// continue without one.
			if (config.getAuthMechanism().equals(AuthMechanism.X509)) {
				throw new Exception("An SSL client certificate is required for X.509 authentication");
			}
		}

		// ROOT CA
		CertificateUsagePreference rootCaSource = config.getRootCaSource();
		// FROM_FILE validates the path before use, FROM_OS also copies each OS root certificate
		// into the config as PEM bytes, and any other source falls back to the default root
		// certificates.
		switch (rootCaSource) {
		case FROM_FILE:
			// An empty path is rejected here, before the existence check would report it as a
			// missing file.
			if (Strings.isNullOrEmpty(config.getRootCaPath())) {
				throw new Exception("Set to read Root CA certificate from file but no file provided");
			}
			File rootCertFile = Paths.get(config.getRootCaPath()).toFile();
			if (!rootCertFile.exists()) {
				throw new Exception("SSL Root CA Certificate does not exist: " + config.getRootCaPath());
			}
			if (!rootCertFile.canRead()) {
				throw new Exception("SSL Root CA Certificate is not readable: " + config.getRootCaPath());
			}

			sslConf.withRootCaFile(config.getRootCaPath());
			break;
		case FROM_OS:
			sslConf.useOsRootCertificates();
			// Encoding failures for one certificate are logged and skipped, so the remaining OS
			// certificates are still added to the config.
			sslConf.forEachRootCertificate((Consumer<Certificate>) rootCert -> {
				try {
					config.addRootCertificate(toPem(rootCert));
				} catch (IOException e) {
					Logger.error(e, "Failed to create certificate byte stream");
				} catch (CertificateEncodingException e) {
					Logger.error(e, "Failed to export certificate");
				}
			});
			break;
		default:
			sslConf.useDefaultRootCertificates();
			break;
		}

		return sslConf;
	}

	/**
	 * Chooses the socket factory from two flags, SSH tunnel and SSL. SSL over a tunnel gives the
	 * tunnel factory an SSL socket factory; SSL alone enables driver SSL settings and builds the
	 * SSL factory on the direct factory; a tunnel alone uses the tunnel factory and neither flag
	 * uses the direct factory. The chosen factory is installed through a stream factory factory,
	 * so the driver opens its sockets with it.
	 */
	private void applySocketFactory(
			ConnectionConfig config,
			ConnectionCallback callback,
			MongoClientSettings.Builder builder) throws Exception {

		// Built for every case, but only the SSL-without-tunnel and plain branches use it.
		final DirectSocketFactory directSocketFactory = new DirectSocketFactory(config);
		SocketFactory socketFactory;

		// SSL over SSH tunnel
		if (config.isSshTunnelEnabled() && config.isSslEnabled()) {

			final TunnelSocketFactory tunneledSocketFactory = new TunnelSocketFactory(config);
			SslConfigurator sslConfigurator = null;
			try {
				sslConfigurator = configureSsl(config, callback);
				tunneledSocketFactory.setSslSocketFactory(sslConfigurator.createSocketFactory());
				socketFactory = tunneledSocketFactory;
			} finally {
				// Runs whether configureSsl succeeds or throws, wiping Kerberos handler data and,
				// when configureSsl returned, the configurator's secrets; sslConfigurator stays
				// null when configureSsl itself threw.
				KerberosCallbackHandler.clearSensitiveData();
				if (sslConfigurator != null) {
					sslConfigurator.clearSensitiveData();
				}
				Logger.debug("On a thread {0}, removing sensitive information from the callback handler.",
						Thread.currentThread().getName());
			}
		}

		// Non SSL over SSH tunnel
		else if (config.isSshTunnelEnabled()) {
			socketFactory = new TunnelSocketFactory(config);
		}

		// SSL over normal socket
		else if (config.isSslEnabled()) {

			// Enables the driver's SSL settings and passes the host name check option from the
			// config.
			builder.applyToSslSettings((SslSettings.Builder sslSettingsBuilder) -> {
				sslSettingsBuilder.enabled(true);
				sslSettingsBuilder.invalidHostNameAllowed(config.isInvalidHostNameAllowed());
			});

			SslConfigurator sslConfigurator = null;
			try {
				sslConfigurator = configureSsl(config, callback);
				// The direct factory becomes the base for the SSL factory created on the next
				// line.
				sslConfigurator.setBaseSocketFactory(directSocketFactory);
				socketFactory = sslConfigurator.createSocketFactory();
			} finally {
				KerberosCallbackHandler.clearSensitiveData();
				if (sslConfigurator != null) {
					sslConfigurator.clearSensitiveData();
				}
				Logger.debug("On a thread {0}, removing sensitive information from the callback handler.",
						Thread.currentThread().getName());
			}
		}

		// non-SSL over normal socket
		else {
			// plain vanilla socket
			socketFactory = directSocketFactory;
		}

		// Wrap socket factory in SocketStreamFactory
		builder.streamFactoryFactory((SocketSettings socketSettings, SslSettings sslSettings) ->
				new SocketStreamFactory(socketSettings, sslSettings, socketFactory));
	}

	/**
	 * Runs the full connect sequence and returns a ready Connection or throws ConnectionException.
	 * Every Throwable, errors included, is reported through callback.failed and rethrown wrapped.
	 * cleanupNeeded stays true until the last step, so any earlier exit closes the cached SSH
	 * session and the client.
	 */
	private Connection openConnection(ConnectionConfig config, ConnectionCallback callback,
			ConnectionEntry connectionEntry) throws ConnectionException {
		Connection con;
		MongoClient client = null;
		boolean cleanupNeeded = true;

		Date now = new Date();
		Logger.info("Connecting now {0}", now);

		// A null callback is replaced so every later step can report progress without null checks.
		if (callback == null) {
			callback = new NullCallback();
		}

		try {
			applyConnectDelay(callback);

			callback.progress("Initializing connection");

			final List hosts = config.resolveHosts(connectionEntry, callback);
			// An empty host list fails before any tunnel or client is created.
			if (hosts.isEmpty()) {
				throw new Exception("Couldn't find any server to connect");
			}
			// With tunnels enabled at least one must open, otherwise the connect fails with
			// SshTunnelException.
			if (config.isSshTunnelEnabled() && (config.openSshTunnels(callback).isEmpty())) {
				throw new SshTunnelException("SSH tunnel could not be created to ANY server");
			}

			// Authentication
			setupKerberos(config, callback);

			// Cluster, credential, socket and SSL settings
			MongoClientSettings settings = createClientSettings(config, hosts, callback);

			callback.progress("Connecting to server");
			client = MongoClients.create(settings);

			// For SRV hosts the replica set name and auth source are filled in from the driver's
			// values only when the config holds an empty string; a null in the config is not
			// replaced, since "".equals(null) is false.
			if (config.getHostType().isSRV()) {
				final String requiredReplicaSetName = client.getClusterDescription()
						.getClusterSettings()
						.getRequiredReplicaSetName();
				if ("".equals(config.getReplicaSetName()) && !StringUtils.isEmpty(requiredReplicaSetName)) {
					config.setReplicaSetName(requiredReplicaSetName);
				}
				if ("".equals(config.getAuthSource()) && settings.getCredential() != null
						&& !StringUtils.isEmpty(settings.getCredential().getSource())) {
					config.setAuthSource(settings.getCredential().getSource());
				}
			}

			UserInfo currentUserInfo;
			// Runs isMaster first, so a failed login throws here and goes to the catch below
			// instead of later steps.
			verifyAuthentication(config, client);

			// If authentication support is on then read users associated with
			// this server connection.
			currentUserInfo = null;
			// Reading user info is best effort: any failure other than interruption is logged at
			// debug level and leaves currentUserInfo null, which refreshDatabaseNames then skips.
			if (config.isAuthEnabled()) {
				callback.progress("Authenticating as " + config.getUsername());
				try {
					Document cmd = new Document();
					// usersInfo with showPrivileges asks for the user's roles and privileges; it
					// runs on the auth database against the primary.
					cmd.put("usersInfo", config.getUsername());
					cmd.put("showPrivileges", true);
					Document currentUserInfoResult = client.getDatabase(config.getAuthDatabase())
							.runCommand(cmd, ReadPreference.primary());
					if (MongoResults.isOk(currentUserInfoResult) && currentUserInfoResult.containsKey("users")) {
						UserInfoBuilder collector = new UserInfoBuilder();
						UserInfoParser.parse(currentUserInfoResult, config.getAuthDatabase(), collector);
						currentUserInfo = collector.findUser(config.getUsername());
					}
				} catch (MongoInterruptedException e) {
					throw e;
				} catch (Exception e) {
					Logger.debug(e);
				}
			}

			// Details for connection tree node.
			callback.progress("Reading server status from connection");
			con = new Connection(config, client, this);
			con.setUserInfo(currentUserInfo);
			con.readServerStatus();

			// Connected for listing databases means some minimal ability to talk to the
			// Mongo instance
			callback.progress("Detecting accessible databases");
			// Listing runs without preloading collections. A false result only marks the check
			// failed and the connect goes on; a ConnectionException from it reaches the catch and
			// aborts the connect.
			if (refreshDatabaseNames(con, false)) {
				callback.checkSucceeded();
			} else {
				callback.checkFailed();
			}

			// A null version leaves the Connection's version unset and only marks the check
			// failed.
			callback.checking("Detecting MongoDB server version");
			String serverVersion = getServerVersion(config, client);
			if (serverVersion != null) {
				con.setServerVersion(serverVersion);
				callback.checkSucceeded();
			} else {
				callback.checkFailed();
			}

			// The feature compatibility version is read only from servers at 3.4 or later.
			if (con.isAtLeast(ServerVersion.of(3, 4))) {
				callback.checking("Detecting MongoDB server feature compatibility version");
				String featureCompatibilityVersion = null;
				// Query errors with code 13 whose message mentions admin, and code 8000, are
				// reported as non-fatal; other query errors call callback.failed but are not
				// rethrown, so the connect continues; any other exception is reported as
				// non-fatal.
				try {
					featureCompatibilityVersion = getFeatureCompatibilityVersion(client);
				} catch (MongoInterruptedException e) {
					throw e;
				} catch (com.mongodb.MongoQueryException e) {
					// no access to the admin database: only a warning
					if (e.getErrorCode() == 13 && e.getErrorMessage().contains("admin")) {
						Logger.warn(e, "failed to discover the server feature compatibility version.");
						callback.reportError(false, e);
					} else if (e.getErrorCode() == 8000) {
						callback.reportError(false, e);
					} else {
						Logger.error(e, "failed to discover the server feature compatibility version.");
						callback.failed(e);
					}
				} catch (Exception ex) {
					Logger.error(ex, "failed to discover the server feature compatibility version.");
					callback.reportError(false, ex);
				}

				// When the lookup failed, neither checkSucceeded nor checkFailed is reported for
				// this check.
				if (featureCompatibilityVersion != null) {
					con.setFeatureCompatibilityVersion(featureCompatibilityVersion);
					callback.checkSucceeded();
				}
			}

			callback.finished("Connected");
			// Set only after every step passed, so the finally block leaves the new client open.
			cleanupNeeded = false;

		} catch (Throwable t) {
			// describeError builds the message shown to the user; the original throwable is kept
			// as the cause.
			ConnectionException e = new ConnectionException(ConnectionConfig.describeError(t, config), t);
			callback.failed(e);
			throw e;
		} finally {
			if (cleanupNeeded) {
				try {
					SshSession.closeCached(config);
					if (client != null) {
						client.close();
					}
				} catch (Throwable t2) {
					Logger.warn(t2, "On closing connection");
				}
			}
		}

		return con;
	}

	/**
	 * Expands an SRV host name into server addresses and copies options the driver derives into
	 * the config. ssl=false is appended when SSL is off, since the mongodb+srv scheme turns TLS on
	 * by default. The parsed string's hosts are stored as the config's SRV entries, while the
	 * returned list comes from a separate SRV lookup with service name mongodb.
	 */
	public static List resolveSrvHosts(ConnectionConfig config) {
		String replicaSetSrvUrl = "mongodb+srv://" + config.getSrvHost();
		if (!config.isSslEnabled()) {
			replicaSetSrvUrl += "/?ssl=false";
		}
		ConnectionString connectionString = new ConnectionString(replicaSetSrvUrl);
		config.setSrvHosts((List) connectionString.getHosts().stream().map(ConnectionEntry::new).collect(Collectors.toList()));

		List hosts = (List) new DefaultDnsResolver().resolveHostFromSrvRecords(config.getSrvHost(), "mongodb").stream()
				.map(ServerAddress::new).collect(Collectors.toList());

		// isLoadBalanced returns a Boolean that may be null, and this comparison treats null as
		// false.
		if (Boolean.TRUE.equals(connectionString.isLoadBalanced())) {
			config.setClusterConnectionMode(ClusterConnectionMode.LOAD_BALANCED);
		}
		// setting up the replicaset
		if ("".equals(config.getReplicaSetName()) && !StringUtils.isEmpty(connectionString.getRequiredReplicaSetName())) {
			config.setReplicaSetName(connectionString.getRequiredReplicaSetName());
		}

		if ("".equals(config.getAuthSource()) && connectionString.getCredential() != null
				&& !StringUtils.isEmpty(connectionString.getCredential().getSource())) {
			config.setAuthSource(connectionString.getCredential().getSource());
		}

		return hosts;
	}

	/**
	 * Sleeps for the number of milliseconds given by the system property read here before
	 * connecting. A missing or non-numeric property makes parseInt throw, and that, like an
	 * interrupted sleep, is swallowed, so the connect goes on with no delay; zero or negative
	 * values also skip the sleep.
	 */
	private void applyConnectDelay(ConnectionCallback callback) {
		try {
			int delay = Integer.parseInt(System.getProperty("3t.delayOnConnect"));
			if (delay > 0) {
				callback.progress("Preparing connection");
				Thread.sleep(delay);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sends isMaster to the auth database for the five listed mechanisms and to test otherwise, so
	 * a login failure throws from runCommand; the reply itself is only logged.
	 */
	private static void verifyAuthentication(ConnectionConfig config, MongoClient client) {
		Document ping = new Document();
		ping.put("isMaster", 1);
		Document result;
		MongoDatabase db;
		switch (config.getAuthMechanism()) {
			case SHA1:
			case SHA256:
			case KERBEROS:
			case LDAP:
			case X509:
				db = client.getDatabase(config.getAuthDatabase());
				break;
			default:
				db = client.getDatabase("test");
				break;
		}
		result = db.runCommand(ping);
		Logger.debug("authentication verification result " + result.toJson());
	}

	/**
	 * Reads the version string from buildinfo, run on the auth database when auth is on and on
	 * test otherwise. A reply that is not ok or has no version gives null, as does any error
	 * except interruption, which is rethrown so a cancelled connect stops.
	 */
	private String getServerVersion(ConnectionConfig config, MongoClient client) {
		try {
			MongoDatabase db;
			if (config.isAuthEnabled()) {
				db = client.getDatabase(config.getAuthDatabase());
			} else {
				db = client.getDatabase("test");
			}

			Document buildInfo = db.runCommand(new Document("buildinfo", 1));
			if (!MongoResults.isOk(buildInfo) || !buildInfo.containsKey("version")) {
				return null;
			}
			String serverVersion = buildInfo.getString("version");

			Logger.debug("Connected to MongoDB server " + serverVersion);
			return serverVersion;
		} catch (MongoInterruptedException e) {
			throw e;
		} catch (Exception e) {
			Logger.error(e, "Failed to discover the version of the DB (buildinfo didn't work).");
			return null;
		}
	}

	/**
	 * Reads the featureCompatibilityVersion document from admin.system.version. A missing document
	 * or version field throws with the filter and reply in the message, which openConnection
	 * reports as a non-fatal error.
	 */
	private String getFeatureCompatibilityVersion(MongoClient client) {
		final MongoCollection<Document> systemVersionCollection = client.getDatabase("admin").getCollection("system.version");

		final Document filter = new Document("_id", "featureCompatibilityVersion");

		final Document command = systemVersionCollection.find(filter).first();
		if (command != null && command.containsKey("version")) {
			final String featureCompatibilityVersion = command.getString("version");
			Logger.debug("MongoDB server compatibility version is " + featureCompatibilityVersion);
			return featureCompatibilityVersion;
		} else {
			throw new RuntimeException(String.format("unable to extract feature compatibility version.\n"
					+ "\n" + "Command 'db.system.version.findOne(%s)' returned\n\n%s", filter,
					command == null ? null : command.toJson()));
		}
	}

	/**
	 * Maps the auth mechanism to a driver credential. SCRAM-SHA-1, SCRAM-SHA-256 and LDAP build
	 * theirs inside the function given to getPassword().map, which receives the password
	 * characters; LDAP uses PLAIN with $external as source. X.509 needs only the user name, and
	 * other mechanisms give an empty Optional, so no credential is set.
	 */
	private Optional<MongoCredential> createCredential(ConnectionConfig config) throws Exception {
		MongoCredential credential = null;
		switch (config.getAuthMechanism()) {
			case SHA1:
				credential = (MongoCredential) config.getPassword().map((Function<char[], MongoCredential>) pass -> MongoCredential
						.createScramSha1Credential(config.getUsername(), config.getAuthSource(), pass));
				break;
			case SHA256:
				credential = (MongoCredential) config.getPassword().map((Function<char[], MongoCredential>) pass -> MongoCredential
						.createScramSha256Credential(config.getUsername(), config.getAuthSource(), pass));
				break;
			case KERBEROS:
				// setupKerberos installs this handler earlier in openConnection; if another
				// handler is configured the connect is aborted with an error code for support.
				if (!KerberosCallbackHandler.class.getCanonicalName().equals(Security.getProperty("auth.login.defaultCallbackHandler"))) {
					Logger.error("auth.login.defaultCallbackHandler is configured to {0} but it should not.",
							Strings.nullToEmpty(Security.getProperty("auth.login.defaultCallbackHandler")));
					throw new Exception("Authentication failed. Please notify " + Links.SUPPORT_CONTACT + " and provide the code K8.");
				}
				String serviceName = config.getServiceName();
				// A missing service name falls back to the config's default one.
				if (Strings.isNullOrEmpty(serviceName)) {
					serviceName = ConnectionConfig.getDefaultServiceName();
				}
				// The password reaches Kerberos through the KerberosCallbackHandler set up by
				// setupKerberos, not through the credential.
				credential = MongoCredential.createGSSAPICredential(config.getUsername())
						.withMechanismProperty("SERVICE_NAME", serviceName)
						.withMechanismProperty("SERVICE_REALM", config.getKerberosRealm())
						.withMechanismProperty("REALM", config.getKerberosRealm())
						.withMechanismProperty("KDC", config.getKerberosKdc())
						.withMechanismProperty("CANONICALIZE_HOST_NAME", config.getCanonicalizeHostName());
				break;
			case LDAP:
				credential = (MongoCredential) config.getPassword()
						.map((Function<char[], MongoCredential>) pass -> MongoCredential.createPlainCredential(config.getUsername(), "$external", pass));
				break;
			case X509:
				credential = MongoCredential.createMongoX509Credential(config.getUsername());
				break;
			default:
				break;
		}
		return Optional.ofNullable(credential);
	}

	/**
	 * Configures the Kerberos authentication. It installs
	 * {@link KerberosCallbackHandler} as the default callback handler and hands
	 * it the user name and password.
	 * 
	 * @param config 
	 *            connection configuration instance
	 * @param callback 
	 *            connection callback
	 * 
	 * @return {@code true} if the Kerberos authentication is configured,
	 *         {@code false} otherwise
	 */
	private boolean setupKerberos(ConnectionConfig config, ConnectionCallback callback) {
		// configure Kerberos only when user chooses it
		if (!config.getAuthMechanism().equals(AuthMechanism.KERBEROS)) {
			return false;
		}

		callback.progress("Setting up Kerberos");

		// install our KerberosCallbackHandler class by registering the
		// defaultCallbackHandler
		if (!KerberosCallbackHandler.class.getCanonicalName().equals(Security.getProperty("auth.login.defaultCallbackHandler"))) {
			Logger.debug("On thread {0} and registered {1} as the defaultCallbackHandler.", Thread.currentThread().getName(), KerberosCallbackHandler.class.getCanonicalName());
			// Security.setProperty changes a JVM-wide setting, so later JAAS logins anywhere in
			// the process use this handler.
			Security.setProperty("auth.login.defaultCallbackHandler", KerberosCallbackHandler.class.getCanonicalName());
		}

		Logger.debug("On a thread {0} and configuring the defaultCallbackHandler", Thread.currentThread().getName(), // thread name
				KerberosCallbackHandler.class.getCanonicalName()); // callback
																	// class

		// register user name as username
		KerberosCallbackHandler.setUsername(config.getUsername());

		// hand the password over to the callback handler
		config.getPassword().consume((Consumer<char[]>) KerberosCallbackHandler::setPassword);

		// KDC address
		if (!Strings.isNullOrEmpty(config.getKerberosKdc())) {
			// Trimmed KDC and realm go into JVM-wide system properties; empty values leave any
			// earlier setting in place.
			System.setProperty("java.security.krb5.kdc", config.getKerberosKdc().trim());
		}

		// Realm name
		if (!Strings.isNullOrEmpty(config.getKerberosRealm())) {
			System.setProperty("java.security.krb5.realm", config.getKerberosRealm().trim());
		}

		// Kerberos debug output follows the DEBUG.ENT system property and is switched off
		// explicitly otherwise.
		if (Boolean.getBoolean("DEBUG.ENT")) {
			System.setProperty("sun.security.krb5.debug", "true");
		} else {
			System.setProperty("sun.security.krb5.debug", "false");
		}
		// With useSubjectCredsOnly false, JGSS may obtain credentials through the login
		// configuration instead of requiring them in the current Subject.
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

		// in case java.security.auth.login.config is not set we prepare a login
		// configuration file manually.
		if (Strings.isNullOrEmpty(System.getProperty("java.security.auth.login.config"))) {
			// Only when no login configuration is set, the bundled Krb5LoginModule configuration
			// is copied to a temp file and the property pointed at it; an existing setting is
			// never overwritten. Failures are logged and the method still returns true.
			try {
				// create a temporary file to be used for storing the config
				// file
				Path tempFile = Files.createTempFile(null, null);

				// The property is set after the resource has been printed, so a failed resource
				// read leaves it unset.
				try (PrintStream ps = new PrintStream(new FileOutputStream(tempFile.toFile()))) {
					// copy the configuration file from jar file
					ps.print(Resources.toString(Resources.getResource("t3/utils/connman/gssapi/Krb5LoginModule.conf"),
							Charsets.UTF_8));

					// finally set the system property for java to use the
					// generated config file
					System.setProperty("java.security.auth.login.config", tempFile.toAbsolutePath().toString());
					Logger.debug("Configured java.security.auth.login.config to {0}",
							System.getProperty("java.security.auth.login.config"));
				}
			} catch (Exception e) {
				Logger.error(e, "Failed to configure the java.security.auth.login.config");
			}
		}

		return true;
	}

	/**
	 * Connect to a MongoDB instance given a configuration. Any error that
	 * occurs whilst connecting is wrapped up in a ConnectionException and
	 * returned as the Error Message.
	 * 
	 * @param config
	 *            Configuration used to make connection.
	 * @param callback
	 *            Optional callback for receiving details on the creation
	 *            process.
	 * @return Created connection, never null.
	 * @throws ConnectionException
	 *             Failure to connect or anything else went wrong.
	 */
	public Connection connectChecked(ConnectionConfig config, ConnectionCallback callback,
			ConnectionEntry connectionEntry)
			throws ConnectionException {
		try {
			Connection c = openConnection(config, callback, connectionEntry);
			// Server version is logged for usage analytics only after a successful connect.
			UsageLogger.INSTANCE.logConnectedVersion(c.getServerVersion());
			return c;
		} catch (ConnectionException ce) {
			// special case.
			if (ce.getMessage().contains("Unsupported MongoDB version")) {
				UsageLogger.INSTANCE.logConnectedVersion("< 3.0.0");
			}
			throw ce;
		} catch (Exception e1) {
			// openConnection already wraps its failures, so this catches exceptions from the steps
			// after it, such as the usage logging.
			throw new ConnectionException(ConnectionConfig.describeError(e1, config), e1);
		}
	}

	/**
	 * Connects with no progress callback and no connection entry.
	 */
	public Connection connect(ConnectionConfig config) throws ConnectionException {
		return connectChecked(config, null, null);
	}

	public Connection connectWithCallback(ConnectionConfig config, ConnectionCallback callback)
			throws ConnectionException {
		return connectChecked(config, callback, null);
	}

	/**
	 * Null connections are ignored, and failures while closing are logged instead of thrown.
	 */
	public void disconnect(Connection connection) {
		if (connection == null) {
			return;
		}

		try {
			// Close the client, then the connection.
			connection.getClient().close();
			connection.close();
		} catch (Exception ex) {
			Logger.warn(ex, "Unexpected exception whilst attempting to close connection.");
		}
	}

	/**
	 * Uses the database user to refresh the database names known to the
	 * MongoDB instance. These names will be set in the connection so further
	 * calls will be able to obtain them.
	 * 
	 * @param connection
	 *            Connection to MongoDB, can be null.
	 * @param preloadCollections
	 *            whether to load the collections of each database in the background
	 * @return True if the database name were successfully updated, false
	 *         otherwise (also false on null connection).
	 */
	public boolean refreshDatabaseNames(Connection connection, boolean preloadCollections) throws ConnectionException {
		if (connection == null) {
			return false;
		}

		if (connection.getClient() == null) {
			return false;
		}

		MongoClient mongo = connection.getClient();
		try {
			List names;
			try {
				// A failed listDatabases yields an empty list, so the sources below can still fill
				// it.
				names = Lists.newArrayList(mongo.listDatabaseNames());
			} catch (MongoException ex) {
				names = new ArrayList();
				Logger.error(ex);
			}

			// add the authentication database when configured
			if (connection.getConfig().isAuthEnabled() && connection.getConfig().isListAuthDatabase()) {
				String dbname = connection.getConfig().getAuthDatabase();
				if (!Strings.isNullOrEmpty(dbname) && !names.contains(dbname)) {
					names.add(dbname);
				}
			}

			// databases named in the user's entries
			UserInfo i = connection.getUserInfo();
			if ((i != null) && (connection.getConfig().isListUserDatabases())) {

				List<UserEntry> userEntries = i.getEntries();
				for (UserEntry ue : userEntries) {

					String database_name = ue.getDatabaseName();
					if ((!Strings.isNullOrEmpty(database_name)) && (!names.contains(database_name))) {
						names.add(database_name);
					}
				}
			}

			// database names added to the connection by the user
			List<String> cusDatabaseNames = connection.getConfig().getCustomDatabaseNames();
			if (!cusDatabaseNames.isEmpty()) {

				for (String db : cusDatabaseNames) {
					if ((!Strings.isNullOrEmpty(db)) && (!names.contains(db))) {
						names.add(db);
					}
				}
			}

			// LDAP, KERBEROS and X509 fall through to the default break after adding $external,
			// the source LDAP credentials use.
			switch (connection.getConfig().getAuthMechanism()) {
				case LDAP:
				case KERBEROS:
				case X509:
					if (!names.contains("$external")) {
						names.add("$external");
					}
				default:
					break;
			}

			connection.setDatabaseNames(names);

			// Preloading runs on a separate named thread with one loadCollections call per
			// database name on the connection; it is not awaited, so this method returns before it
			// finishes.
			if (preloadCollections) {
				// background prefetch
				Runnable runnable = () -> {
					for (String name : (List<String>) connection.getDatabaseNames()) {
						connection.loadCollections(name, true, null);
					}
				};
				new NamedThread(runnable, "MongoDBConnector::preloadCollections").start();
			}

		} catch (Throwable e) {
			// Any other failure becomes a ConnectionException, which makes openConnection fail the
			// connect.
			throw new ConnectionException("Failed to refresh database/collection names\n\n"
					+ ConnectionConfig.describeError(e, connection.getConfig()), e);
		}
		return true;
	}

	/**
	 * Lists collections on the caller's thread; $external gives an empty list without a server
	 * call. Each entry is parsed by parseCollectionInfo, so views are included.
	 */
	public List<CollectionInfo> listCollectionNames(Connection connection, String dbName) {
		List<CollectionInfo> collectionNames = new ArrayList<>();
		if ("$external".equals(dbName)) {
			return collectionNames;
		}
		MongoDatabase db = connection.getDatabase(dbName);
		for (BsonDocument collection : (List<BsonDocument>) listCollections(db)) {
			CollectionInfo info = parseCollectionInfo(collection);
			collectionNames.add(info);
		}
		return collectionNames;
	}

	/**
	 * Same listing as listCollectionNames, run on AsyncRunner; for $external the callback gets an
	 * empty list without querying the server. Failures are wrapped with the database name and go
	 * to errorCallback when one is given.
	 */
	public void listCollectionNamesAsync(
			Connection connection,
			String dbName,
			Function<List, Void> callback,
			Consumer errorCallback) {

		Runnable runnable = () -> {
			List collectionNames = new ArrayList();

			// '$external' has no collections to list
			if ("$external".equals(dbName) && callback != null) {
				callback.apply(collectionNames);
				return;
			}
			MongoDatabase db = connection.getDatabase(dbName);
			for (BsonDocument collection : (List<BsonDocument>) listCollections(db)) {
				CollectionInfo info = parseCollectionInfo(collection);
				collectionNames.add(info);
			}

			if (callback != null) {
				callback.apply(collectionNames);
			}
		};

		AsyncRunner.run(runnable, (Consumer<Throwable>) t -> {
			if (errorCallback != null) {
				errorCallback.accept(new Exception("Failed to read collection names for database " + dbName, t));
			}
		});
	}

	/**
	 * Collects the name field of every index document of dbName.collName on AsyncRunner, skipping
	 * documents without a name. Errors reach errorCallback wrapped with the namespace.
	 */
	public void listIndexNamesAsync(
			Connection connection,
			String dbName,
			String collName,
			Function<List, Void> callback,
			Consumer errorCallback) {

		Runnable runnable = () -> {
			List indexNames = new ArrayList();

			MongoDatabase db = connection.getDatabase(dbName);
			MongoCollection collection = db.getCollection(collName);
			ListIndexesIterable il = collection.listIndexes();

			Iterator iter = il.iterator();

			while (iter.hasNext()) {
				Document indexDocument = (Document) iter.next();
				if (indexDocument.containsKey("name")) {
					indexNames.add(indexDocument.getString("name"));
				}
			}

			if (callback != null) {
				callback.apply(indexNames);
			}
		};

		AsyncRunner.run(runnable, (Consumer<Throwable>) t -> {
			if (errorCallback != null) {
				errorCallback.accept(new Exception("Failed to read index names for " + dbName + "." + collName, t));
			}
		});
	}

	/**
	 * Get database status and call back with the trimmed and prettified
	 * DocumentNode of stats result.
	 * 
	 * @param connection
	 *            current connection
	 * @param dbName
	 *            Name of database to get the stats from
	 * @param callback
	 *            callback to call with the trimmed DocumentNode of the db status
	 * @param errorCallback
	 *            Error callback
	 */
	public void getDatabaseStats(Connection connection, String dbName, Consumer callback, Consumer errorCallback) {
		Runnable runnable = () -> {
			MongoDatabase mongoDb = connection.getDatabase(dbName);
			// scale 1 keeps sizes in bytes, which applySizeUnits then formats for display.
			Document stats = mongoDb.runCommand(new Document("dbStats", 1).append("scale", 1));
			// A failed dbStats goes to the error callback with the server's reply.
			if (!MongoResults.isOk(stats)) {
				throw new IllegalStateException(stats.toJson());
			}
			DocumentNode tree = DocumentNode.of(stats);
			if (callback != null) {
				callback.accept(applySizeUnits(tree));
			}
		};

		AsyncRunner.run(runnable, (Consumer<Throwable>) t -> {
			if (errorCallback != null) {
				errorCallback.accept(t);
			}
		});
	}

	/**
	 * Runs collStats on AsyncRunner and passes the unformatted tree to the callback; a reply that
	 * is not ok throws in runCollStats and reaches errorCallback.
	 */
	public void getCollectionStats(Connection connection, String dbName, String collectionName, Consumer callback,
			Consumer errorCallback) {
		Runnable runnable = () -> {
			MongoDatabase mongoDb = connection.getDatabase(dbName);
			Document stats = runCollStats(mongoDb, collectionName);
			DocumentNode tree = DocumentNode.of(stats);
			if (callback != null) {
				callback.accept(tree);
			}
		};

		AsyncRunner.run(runnable, (Consumer<Throwable>) t -> {
			if (errorCallback != null) {
				errorCallback.accept(t);
			}
		});
	}

	/**
	 * scale is sent as the double 1; a reply that is not ok throws with its JSON, so this method
	 * returns only ok replies.
	 */
	private Document runCollStats(MongoDatabase mongoDb, String collectionName) {
		Document stats = mongoDb.runCommand(new Document("collStats", collectionName).append("scale", 1d));
		if (!MongoResults.isOk(stats)) {
			throw new IllegalStateException(stats.toJson());
		}
		return stats;
	}

	/**
	 * Runs collStats on the caller's thread and returns a document holding only indexSize for the
	 * named index, or an empty document when indexSizes has no entry for it.
	 */
	public Document getIndexSize(MongoDatabase mongoDb, String collectionName, String indexName) {
		Document stats = mongoDb.runCommand(new Document("collStats", collectionName).append("scale", 1d));
		if (!MongoResults.isOk(stats)) {
			throw new IllegalStateException(stats.toJson());
		}
		Document size = new Document();
		if (stats.containsKey("indexSizes") && ((Document) stats.get("indexSizes")).containsKey(indexName)) {
			size.append("indexSize", ((Document) stats.get("indexSizes")).get(indexName));
		}
		return size;
	}

	/**
	 * Builds a StatsReport with one node per collection of dbName on AsyncRunner. Each node is
	 * added to the report before its stats are read, and a field is added only when collStats
	 * reports it. A collStats failure throws and ends the whole report, with the error sent to
	 * errorCallback.
	 */
	public void listCollectionDetails(Connection connection, String dbName, Function<StatsReport, Void> callback,
			Consumer errorCallback) {
		Runnable runnable = () -> {
			MongoDatabase mongoDb = connection.getDatabase(dbName);
			int i = 1;

			ReportSource src = ReportSource.of(connection, dbName, "All Collections");
			StatsReport report = new StatsReport(src);

			List<BsonDocument> collections = listCollections(mongoDb);
			for (BsonDocument collection : collections) {
				CollectionInfo collInfo = parseCollectionInfo(collection);
				// Views are left out of the report.
				if (collInfo.type.equals(CollectionType.VIEW)) {
					continue;
				}
				DocumentNode node = new DocumentNode("(" + i + ") {" + collInfo.name + "}",
						"Collection");
				node.add(new DocumentValue("Collection", FieldType.STRING,
						collInfo.name));
				report.add(node);
				Document stats = runCollStats(mongoDb, collInfo.name);
				if (!MongoResults.isOk(stats)) {
					continue;
				}

				if (stats.containsKey("count")) {
					Object value = stats.get("count");
					node.add(new DocumentValue("Count", FieldType.of(value), value));
				}
				if (stats.containsKey("size")) {
					Object value = stats.get("size");
					DocumentValue docValue = new DocumentValue("Size", FieldType.of(value), value);
					// The formatter only changes how the number is shown; the raw value stays in
					// the node.
					docValue.setExtension(ValueFormatter.class, (ValueFormatter) () -> PluralText.formatSize((Number) value));
					node.add(docValue);
				}
				if (stats.containsKey("storageSize")) {
					Object value = stats.get("storageSize");
					DocumentValue docValue = new DocumentValue("Storage Size", FieldType.of(value), value);
					docValue.setExtension(ValueFormatter.class, (ValueFormatter) () -> PluralText.formatSize((Number) value));
					node.add(docValue);
				}
				// Average size is the integer part of size divided by count; size 1000 and count 3
				// give 333, while a count of zero leaves the field out.
				if (stats.containsKey("size") && stats.containsKey("count")) {
					Double dataSize = ((Number) stats.get("size")).doubleValue();
					Double numObjects = ((Number) stats.get("count")).doubleValue();

					Double avgObjectSize = null;
					if (numObjects > 0) {
						avgObjectSize = dataSize / numObjects;
					}
					if (avgObjectSize != null) {
						Integer value = avgObjectSize.intValue();
						DocumentValue docValue = new DocumentValue("Avg Object Size", FieldType.of(value), value);
						docValue.setExtension(ValueFormatter.class, (ValueFormatter) () -> PluralText.formatSize(value));
						node.add(docValue);
					}
				}
				if (stats.containsKey("nindexes")) {
					Object value = stats.get("nindexes");
					node.add(new DocumentValue("Indexes", FieldType.of(value), value));
				}
				if (stats.containsKey("totalIndexSize")) {
					Object value = stats.get("totalIndexSize");
					DocumentValue docValue = new DocumentValue("Index Size", FieldType.of(value), value);
					docValue.setExtension(ValueFormatter.class, (ValueFormatter) () -> PluralText.formatSize((Number) value));
					node.add(docValue);
				}
				if (stats.containsKey("paddingFactor")) {
					Object value = stats.get("paddingFactor");
					node.add(new DocumentValue("Padding", FieldType.of(value), value));
				}
				if (stats.containsKey("systemFlags")) {
					Object value = stats.get("systemFlags");
					node.add(new DocumentValue("System Flags", FieldType.of(value), value));
				}
				if (stats.containsKey("userFlags")) {
					Object value = stats.get("userFlags");
					node.add(new DocumentValue("User Flags", FieldType.of(value), value));
				}
			}

			if (callback != null) {
				callback.apply(report);
			}
		};
		AsyncRunner.run(runnable, errorCallback);
	}

	/**
	 * Issues the killop command to kill an operation by its opid.
	 * 
	 * @param connection
	 *            Current connection
	 * @param dbName
	 *            Database name
	 * @param opDoc
	 *            A DocumentNode result set from calling currentOp().
	 * @param errCallback
	 *            An optional callback for notification of errors and failure.
	 * @return true if killop is being issued, false if opid couldn't be got out
	 *         ...
	 */
	public boolean killOperation(Connection connection, String dbName, t3.utils.document.Document opDoc, Consumer errCallback) {
		int opid;
		try {
			// A missing opid field or a non-Integer opid, such as a Long, throws here and the
			// method returns false without sending anything.
			opid = (Integer) opDoc.getField("opid").getValue();
		} catch (Exception e) {
			// no opid field (a snapshot didn't give this field) so we can't
			// invoke killOp
			return false;
		}

		DocumentValue nsValue = opDoc.getField("ns");
		// Without a dbName, the part of ns before the first dot is used, e.g. test.users gives
		// test; with neither, finalDbName stays null.
		if (dbName == null) {
			if (nsValue != null) {
				// The DB name is not provided but "ns" value is present.
				// We can extract db name out of it. e.g. "ns" : "test.test"
				dbName = nsValue.toString().split("\\.")[0];
			}
		}

		final String finalDbName = dbName;

		Runnable runnable = () -> {
			StringBuilder errorMsg = new StringBuilder();
			MongoDatabase mongoDb = connection.getDatabase("admin");
			// killOp always runs on admin; finalDbName is used only for the log line and the
			// fallback.
			Document killopResponse = mongoDb.runCommand(new Document("killOp", 1).append("op", opid));
			Logger.debug("{0}.killOp({1}) result={2}", finalDbName, opid, killopResponse.toJson());

			// A reply that is not ok counts as killOp being unavailable when it has bad cmd, a "no
			// such command" message, no code, or code 59 or 13390; those lead to the
			// $cmd.sys.killop fallback, and any other failure throws with the reply.
			if (!MongoResults.isOk(killopResponse)) {
				boolean killOpNotExist =
						(killopResponse.containsKey("bad cmd"))
								|| (killopResponse.containsKey("errmsg") && killopResponse.get("errmsg").toString().contains("no such command"))
								|| (killopResponse.containsKey("err") && killopResponse.get("err").toString().contains("no such command"));

				if (!killOpNotExist) {
					int code = -1;
					try {
						// A missing code unboxes null, throws NullPointerException and is treated
						// as killOp unavailable.
						code = killopResponse.getInteger("code");
					} catch (NullPointerException ne) {
						killOpNotExist = true;
					} catch (IllegalArgumentException iae) {
						killOpNotExist = true;
					}
					if (code == 59 || code == 13390) {
						killOpNotExist = true;
					}
				}
				if (killOpNotExist) {
					Logger.debug("killOp command was NOT found, trying $cmd.sys.killOp\n{0}", killopResponse.toJson());

					try {
						if (finalDbName != null) {
							mongoDb = connection.getDatabase(finalDbName);
						}
						// Queries the $cmd.sys.killop pseudo-collection of finalDbName, or of
						// admin when no name is known; first() makes the query run.
						MongoCollection killopColl = mongoDb.getCollection("$cmd.sys.killop");
						FindIterable it = killopColl.find(new Document("op", opid));
						it.first();
					} catch (Exception e2) {
						errorMsg.append("Tried two ways to kill opid " + opid + "."
								+ " Both failed:\n\n1. " + killopResponse.toJson()
								+ "\n\nAND\n\n2. " + e2.getMessage());
					}

					// Throws only when the fallback also failed, with both failure texts in the
					// message.
					if (errorMsg.length() > 0) {
						throw new RuntimeException(errorMsg.toString());
					}
				} else {
					throw new RuntimeException("db.killOp() command failed: " + killopResponse.toJson());
				}
			}
		};
		// true is returned once the runnable is handed to AsyncRunner.submit; the outcome is
		// reported only through errCallback.
		AsyncRunner.submit(runnable, errCallback);
		return true;
	}

	/**
	 * Runs buildinfo on admin and sends a report with the renamed tree; a reply that is not ok
	 * gives the callback an empty report rather than an error.
	 */
	public void getBuildInfo(final Connection connection, final Consumer callback, final Consumer errorCallback) {
		Runnable runnable = () -> {
			final MongoDatabase adminDB = connection.getDatabase("admin");
			Document buildInfo = adminDB.runCommand(new Document("buildinfo", 1));
			ReportSource src = ReportSource.of(connection, "admin", "");
			StatsReport report = new StatsReport(src);
			if (MongoResults.isOk(buildInfo)) {
				DocumentNode tree = DocumentNode.of(buildInfo);
				report.add(tree);
				tree.setName("(1) {server build info}");
			}
			if (callback != null) {
				callback.accept(report);
			}
		};
		AsyncRunner.run(runnable, (Consumer<Throwable>) t -> {
			if (errorCallback != null) {
				errorCallback.accept(t);
			}
		});
	}

	/**
	 * Same pattern as getBuildInfo with serverStatus; the local named buildInfo holds the
	 * serverStatus reply.
	 */
	public void getServerStatus(final Connection connection, final Consumer callback,
			final Consumer errorCallback) {
		Runnable runnable = () -> {
			final MongoDatabase adminDB = connection.getDatabase("admin");
			Document buildInfo = adminDB.runCommand(new Document("serverStatus", 1));
			ReportSource src = ReportSource.of(connection, "admin", "");
			StatsReport report = new StatsReport(src);
			if (MongoResults.isOk(buildInfo)) {
				DocumentNode tree = DocumentNode.of(buildInfo);
				report.add(tree);
				tree.setName("(1) {server status}");
			}
			if (callback != null) {
				callback.accept(report);
			}
		};

		AsyncRunner.run(runnable, (Consumer<Throwable>) t -> {
			if (errorCallback != null) {
				errorCallback.accept(t);
			}
		});
	}

	/**
	 * Attaches byte-size formatters to the listed dbStats fields that findField locates; absent
	 * fields are skipped. nsSizeMB is in megabytes and is multiplied by 1000000 before formatting,
	 * so 16 is shown as 16000000 bytes.
	 */
	private DocumentNode applySizeUnits(DocumentNode root) {
		String[] units = new String[] { "avgObjSize", "dataSize", "storageSize", "indexSize", "fileSize",
				"extentFreeList.totalSize" };

		for (String key : units) {
			DocumentValue value = root.findField(key);
			if (value != null) {
				value.setExtension(ValueFormatter.class, (ValueFormatter) () -> PluralText.formatSize((Number) value.getValue()));
			}
		}

		DocumentValue nsSizeMB = root.findField("nsSizeMB");
		if (nsSizeMB != null) {
			nsSizeMB.setExtension(ValueFormatter.class,
					(ValueFormatter) () -> PluralText.formatSize(((Number) nsSizeMB.getValue()).longValue() * 1000000));
		}
		return root;
	}

	/**
	 * Copies name, type and non-empty options from one listCollections entry; a type other than
	 * collection or view, a missing type or empty options leave that field as CollectionInfo
	 * initialises it.
	 */
	private CollectionInfo parseCollectionInfo(BsonDocument collection) {
		CollectionInfo coll = new CollectionInfo();
		if (collection.containsKey("name")) {
			coll.name = collection.getString("name").getValue();
		}
		if (collection.containsKey("type")) {
			String collectionType = collection.getString("type").getValue();
			if (collectionType.equals("collection")) {
				coll.type = CollectionType.COLLECTION;
			} else if (collectionType.equals("view")) {
				coll.type = CollectionType.VIEW;
			}
		}
		if (collection.containsKey("options")) {
			if (!collection.getDocument("options").isEmpty()) {
				coll.options = collection.getDocument("options");
			}
		}
		return coll;
	}

	/**
	 * @param database
	 *            targeted database
	 * @return the collection documents, empty if the command failed
	 */
	private static List listCollections(MongoDatabase database) {
		BsonDocument listCollectionsCmd;
		listCollectionsCmd = new BsonDocument("listCollections", new BsonInt32(1)).append("cursor", new BsonDocument()); // cursor is required
		BsonDocument reply;
		reply = database.runCommand(listCollectionsCmd, BsonDocument.class);
		BsonInt64 cursorId;
		List array = new LinkedList();
		// Pages through the command cursor: the first reply carries firstBatch, each getMore reply
		// nextBatch, and every document is appended in order. The loop ends when ok is not
		// positive, when the cursor id is 0, or when a reply has neither batch.
		while (reply.getNumber("ok").intValue() > 0) {
			BsonDocument cursor = reply.getDocument("cursor");
			cursorId = cursor.getInt64("id");
			BsonString namespace = cursor.getString("ns");
			BsonArray batch;
			if (cursor.containsKey("firstBatch")) {
				batch = cursor.getArray("firstBatch");
			} else if (cursor.containsKey("nextBatch")) {
				batch = cursor.getArray("nextBatch");
			} else {
				return array;
			}

			for (BsonValue value : batch.getValues()) {
				array.add((BsonDocument) value.asDocument());
			}
			// A zero cursor id means the server has no more results, so no getMore is sent.
			if ((cursorId == null) || (cursorId.getValue() == 0)) {
				break;
			}
			// getMore needs the bare collection name, so the database prefix is cut from the
			// cursor namespace; with database shop and ns shop.$cmd.listCollections the name is
			// $cmd.listCollections.
			String nsPrefix = database.getName() + ".";
			String collectionName = namespace.getValue().substring(nsPrefix.length());
			reply = database.runCommand(new BsonDocument("getMore", cursorId).append("collection", new BsonString(collectionName)), BsonDocument.class);
		}
		return array;
	}
}

package t3.utils.shell;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Resources;
import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.process.ShellProcess;
import t3.process.ShellProcessFactory;
import t3.utils.ssh.PortForwarder;
import mongo.utils.NamedThread;
import t3.utils.ssh.SshSession;
import t3.utils.ssh.SshTunnelException;
import mongo.utils.ChannelUtils;
import mongo.utils.CompletionEntry;
import app.utils.connman.ConnectionCallback;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ClusterConfig;
import app.utils.connman.Connection;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.auth.credentials.UserCredential;
import t3.utils.crypto.KeyDecryptor;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRoot;
import t3.utils.document.DocumentValue;
import t3.utils.text.DocumentParseException;
import t3.utils.text.JsEscapers;
import mongo.utils.InsertionMode;
import mongo.utils.Platform;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.shell.json.parser.DocumentParser;

/**
 * Wraps an external mongo shell process, sending commands on its stdin and reading replies from
 * its stdout up to a unique boundary line echoed after each command. At most one command runs at a
 * time: the busy flag rejects overlapping calls and commandLock serializes access to the streams.
 */
public class MongoShellImpl {

    private final int instanceId;

    private final Connection connection;

    /**
     * The default database specified at creation.
     */
    private final String defaultDb;

    /**
     * Hook called on shell process exit.
     */
    private final Runnable onExit;

    /**
     * Factory for creating the shell process instance.
     */
    private final ShellProcessFactory processFactory;

    private final Supplier<ConnectionEntry> tunnelTargets;

    /**
     * Shell process instance.
     */
    private ShellProcess process;

    private List<PortForwarder> tunnels;

    /**
     * Command input/output streams.
     */
    private PrintWriter commandWriter;
    private BufferedReader responseReader;

    /**
     * Thread pool for executing reads from the input stream.
     */
    private ExecutorService readerExecutor;

    /**
     * The shell result for the start of the session, doubles as a marker to check if the shell is ready for usage.
     */
    private ShellResult shell;

    /**
     * Object for synchronizing access to the running state.
     */
    private final Object statusLock = new Object();

    /**
     * Ensures exclusive access to the shell process and its output.
     */
    private final Object commandLock = new Object();

    /**
     * Boundaries of cancelled commands not yet read: their output is skipped before the next one's.
     */
    private final Set<String> cancelledBoundaries = ConcurrentHashMap.newKeySet();

    /**
     * Indicates whether the shell is busy executing.
     */
    private boolean busy;

    /**
     * Multi-threaded indicator whether the shell is running.
     */
    private volatile boolean running;

    /**
     * Indicates whether the initialization procedure has run.
     */
    private boolean initialized;

    /**
     * Indicates whether shell extensions have been successfully loaded.
     */
    private boolean extensionsLoaded;

    /**
     * Message the shell prints when a query cannot be redirected.
     */
    private String redirectMessage;

    /**
     * Redirect handling paused / ok to redirect?
     */
    private boolean redirectPaused = false;

    /**
     * Id counter to create instance ids.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Multi-threaded status information.
     */
    private ShellStatus status;

    /**
     * Redirect namespaces list for code completions.
     */
    private Map<String, List<CompletionEntry>> namespaceMap;

    private final DocumentParser parser;

    /**
     * The millis to sleep between shell response reads.
     */
    private static final long READ_DELAY_MS = 10;

    /**
     * Buffer size of the shell response reader.
     */
    private static final int BUFFER_SIZE = 131072;

    /**
     * Prefix for command output boundary markers.
     */
    private static final String boundaryPrefix = "MD@" + UUID.randomUUID().toString();

    /**
     * Output lines to ignore.
     */
    private static final ImmutableSet<String> ignoredLines = ImmutableSet.of(
            "Cannot use 'commands' readMode, degrading to 'legacy' mode",
            "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater.");

    public MongoShellImpl(final Connection connection,
                          final String defaultDb,
                          final Runnable onExit,
                          final ShellProcessFactory processFactory,
                          final Supplier<ConnectionEntry> tunnelTargets) {

        // Instance ids start at 0 and are unique within the JVM; the id is stored in every
        // ShellStatus this shell builds.
        this.instanceId = idCounter.getAndIncrement();

        this.connection = connection;
        this.defaultDb = defaultDb;
        this.onExit = onExit;
        this.processFactory = processFactory;
        this.tunnelTargets = tunnelTargets;

        this.shell = null;
        this.namespaceMap = new HashMap<>();
        this.parser = new DocumentParser();
    }

    public ShellStatus getStatus() {
        synchronized (statusLock) {
            return status;
        }
    }

    public Map<String, List<CompletionEntry>> getNamespaceMap() {
        synchronized (statusLock) {
            return namespaceMap;
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isRunning() {
        return running;
    }

    public ShellResult getShell() {
        return shell;
    }

    public boolean isRedirectMessageEmpty() {
        return StringUtils.isBlank(redirectMessage);
    }

    /**
     * Keys are "remoteHost:localPort" and values "localHost:remotePort" for each open SSH
     * forwarder. Collectors.toMap throws if two tunnels give the same key. Returns empty when
     * there are no tunnels.
     */
    public Optional<Map<String, String>> getServerAddresses() {
        if (tunnels != null && !tunnels.isEmpty()) {
            final Map<String, String> servers = tunnels.stream().collect(Collectors.toMap(
                    e -> String.format("%s:%s", e.getRemoteHost(), e.getLocalPort()),
                    e -> String.format("%s:%s", e.getLocalHost(), e.getRemotePort())
            ));
            return Optional.of(servers);
        }

        return Optional.empty();
    }

    /**
     * Executes script for IntelliShell.
     *
     * @param script the script to execute
     * @return the result
     */
    public ShellResult executeScript(final String script) {
        return executeRaw(script, false);
    }

    /**
     * Executes an arbitrary command, which can be a IJS script or a shell command
     *
     * @param script    the script to execute
     * @param redirect  flag indicating whether redirection should be evaluated
     * @return the result
     */
    public ShellResult executeRaw(final String script, final boolean redirect) {
        return run(new ShellCommand(script, redirect, false));
    }

    private ShellResult run(final ShellCommand command) {
        return run(command, null, null);
    }

    /**
     * When a command is already running this returns a "Busy" result at once instead of waiting.
     * The busy check and the assignment are not atomic, so callers on different threads can still
     * both get through to executeSynchronized, where commandLock makes them run one after another.
     */
    public ShellResult run(final ShellCommand command, final Consumer<String> callback, final Supplier<Boolean> isCancelled) {
        if (busy) {
            return new ShellResult("Busy", status);
        }

        busy = true;
        try {
            ShellResult result = executeSynchronized(command, callback, isCancelled);

            // if we've shelled aleady and are not in initialization, ensure that the redirect message is up to date
            if (shell != null) {
                refreshRedirectMessage();
            }

            return result;
        } finally {
            // busy is cleared even if executeSynchronized or the refresh throws.
            busy = false;
        }
    }

    /**
     * Starts the shell session.
     */
    public void start(final ConnectionCallback callback) throws Exception {

        List<ServerAddress> serverAddresses = null;

        ConnectionEntry entry;
        // A tunnel target from the supplier replaces all configured servers with a single address.
        if (tunnelTargets != null && (entry = tunnelTargets.get()) != null) {
            serverAddresses = Collections.singletonList(new ServerAddress(entry.getHost(), entry.getPort()));
        }

        // Works on a copy because createKeyFile changes the passphrase and key path, and those
        // changes must not reach the connection's own config.
        final ConnectionConfig config = ConnectionConfig.copyOf(connection.getConfig());

        if (serverAddresses == null) {
            serverAddresses = connection.getServerEntries().stream()
                    .map(server -> new ServerAddress(server.getHost(), server.getPort()))
                    .collect(Collectors.toList());
        }

        String startStep = "Starting shell";
        callback.startStep(startStep);

        Logger.debug("Starting MongoShellImpl to {0}", StringUtils.join(serverAddresses, ","));

        if (serverAddresses.isEmpty()) {
            throw new Exception("No server found");
        }

        // Open SSH tunnels
        if (config.usesSsh()) {
            // A forwarder that fails to open is dropped here and detected by the size comparison
            // below. Any single failure closes every tunnel that did open.
            tunnels = serverAddresses.stream()
                    .map(address -> {
                        try {
                            return SshSession.acquire(config)
                                    .openForwarder(address.getHost(), address.getPort());
                        } catch (SshTunnelException ste) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // If we failed to open a tunnel to any address
            if (tunnels.size() != serverAddresses.size()) {
                closeTunnels();
                throw new SshTunnelException("SSH tunnel could not be created to some of the target servers");
            }
        }

        // The decrypted temporary key file is needed only for X.509 authentication that uses a
        // client certificate.
        final boolean tempKey = connection.getConfig().getAuthMechanism().equals(AuthMechanism.X509)
                && connection.getConfig().usesClientCert();

        KeyFileCleanup tempKeyCleanup = null;

        // Obtain an unencrypted file with the client private key bytes, write it to a temporary location on the disk,
        // and override the client key path in the config with that path.
        if (tempKey) {
            try {
                tempKeyCleanup = createKeyFile(config);
            } catch (Exception e) {
                closeTunnels();
                throw e;
            }
        }

        // Start the main shell process
        try {
            process = processFactory.start(config);
        } catch (final IOException e) {
            if (tempKeyCleanup != null) {
                tempKeyCleanup.close();
            }
            closeTunnels();
            throw new Exception(getStartFailureMessage());
        }

        // Allow some time for reading from the key file to be finished, then delete it.
        if (tempKey) {
            // Waits up to 5000 ms in 50 ms steps, about 100 polls, for the process to write its
            // first output. That output is taken as a sign that the key file has been read, and
            // the file is deleted afterwards whether or not output arrived.
            int timeout = 5000;
            int delay = 50;
            while (process.getInputStream().available() == 0 && timeout > 0) {
                timeout -= delay;
                Thread.sleep(delay);
            }
            tempKeyCleanup.close();
        }

        callback.finishStep(startStep, true, false);

        // running must be true before any command runs, because readResponse loops only while it
        // is set.
        running = true;

        commandWriter = new PrintWriter(
                new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
        responseReader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8), BUFFER_SIZE);

        // A cached pool is used so that each response read can run on its own thread while the
        // calling thread writes the command.
        readerExecutor = Executors.newCachedThreadPool(NamedThread.newFactory("shell_output_reader"));

        // shutdown hooks
        process.addExitHook(() -> stop(false));
        process.addExitHook(onExit);

        ShellOutputAccumulator accumulator = new ShellOutputAccumulator();

        // Check load mongorc setting
        String mongorcJs = config.getMongorcPath();
        if (config.isMongorcEnabled() && !Strings.isNullOrEmpty(mongorcJs)) {
            String step = "Loading mongorc.js file: " + mongorcJs;
            callback.startStep(step);
            Logger.debug("Loading mongorc.js file: {0}", mongorcJs);
            // The path is escaped before it goes into the generated JavaScript string literal.
            String cmd = loadRcFileCommand(JsEscapers.JS.escape(mongorcJs));
            ShellResult loadMongorcResult = run(new ShellCommand(cmd, true));
            accumulator.addResult(loadMongorcResult);
            callback.finishStep(step, true, false);
        }

        String step = "Loading Mongo Desk shell extensions";
        callback.startStep(step);
        // Load extensions
        String extensions = loadShellExtensions();
        // When the extensions script cannot be read, extensionsLoaded stays false. In that case
        // redirect settings and shell-state fetches are skipped for the whole session.
        if (extensions != null) {
            accumulator.addResult(executeScript(extensions));
            extensionsLoaded = true;
        }
        callback.finishStep(step, true, false);

        // Connect shell to instance
        connect(connection, defaultDb, serverAddresses, accumulator, callback);

        shell = accumulator.toResult();

        // A null status means no state fetch ever filled in status, for example because the
        // extensions failed or the executable is not a mongo shell.
        if (shell.getStatus() == null) {
            throw new Exception("Could not get status from the shell process.\n" +
                    "Please check that the configured executable is a valid MongoDB Shell.");
        }
    }

    /**
     * Stops the shell.
     *
     * @param immediate if true, kills the process immediately, otherwise exits gracefully.
     */
    public void stop(final boolean immediate) {
        // Stopping is idempotent: only the first call after start acts.
        if (!running) {
            return;
        }

        running = false;
        if (!immediate) {
            process.stopGracefully();
        }else {
            process.forceStop();
        }
        closeTunnels();
    }

    /**
     * Each close failure is logged and the loop carries on, so one failing tunnel does not leave
     * the others open.
     */
    private void closeTunnels() {
        if (tunnels != null) {
            tunnels.forEach(e -> {
                try {
                    e.close();
                } catch (IOException ignored) {
                    Logger.warn(ignored);
                }
            });
            tunnels.clear();
            tunnels = null;
        }
    }

    /**
     * Executes the command synchronously.
     *
     * @param command    the command to execute, which can be a IJS script or a shell command
     * @param callback   the callback to receive the read on each line
     * @param isCancelled a supplier returning whether this command has been cancelled
     * @return the result
     */
    private ShellResult executeSynchronized(final ShellCommand command, final Consumer<String> callback, final Supplier<Boolean> isCancelled) {
        Logger.debug("Executing '" + command + "'");

        final long startTime = System.currentTimeMillis();
        Consumer<String> localCallback = s -> {
        };

        // The redirect settings, the command and the state fetch must go out as one sequence.
        // Another command slipping in between would read a boundary that belongs to someone else.
        synchronized (commandLock) {
            // make sure instructions are sent to intelli shell in the proper order
            boolean redirect = command.isQuery();
            if (extensionsLoaded) {
                // The callback passed here does nothing, so the caller never sees the settings
                // output.
                sendRedirectSettings(redirect, localCallback, isCancelled);
            }
            ShellResult result;
            String boundary = nextBoundary();
            // The reader is submitted before the command is sent, so output is consumed while the
            // shell is still producing it.
            Future<ShellResult> future = readerExecutor.submit(() -> {
                        return readResponse(boundary, callback, isCancelled);
                    }
            );
            sendCommand(boundary, command.getText());
            try {
                // The reader loop has no timeout. This call returns only when the boundary is
                // read, the read is cancelled, or running becomes false.
                result = future.get();
            } catch (InterruptedException e) {
                // return the current state
                result = new ShellResult("", status);
            } catch (ExecutionException e) {
                Logger.error(e.getCause());
                // return the current state
                result = new ShellResult("", status);
            }

            Logger.info("Execution took " + (System.currentTimeMillis() - startTime) + "ms");
            // after each query execution, we fetch the current shell state
            if (running && extensionsLoaded) {
                // but we only do it if we have not cancelled
                if (isCancelled == null || !isCancelled.get()) {
                    boolean envUpdate = command.needsEnvironment();
                    boolean redirectMessage = command.needsRedirect();

                    // but only if either the environment or redirect message needs to be updated or a browse statement
                    // was executed
                    if (initialized && (redirect || envUpdate || redirectMessage)) {
                        // A possible host or user change refreshes the status, a possible
                        // database change the environment.
                        ShellState state = fetchShellState(redirectMessage, envUpdate, redirect, localCallback, isCancelled);
                        // create a new result with the shell state included
                        String output = result.getText();
                        Duration duration = result.getDuration();
                        result = new ShellResult(output, duration, status, state);
                    }
                } else {
                    // cancelled: return a placeholder result
                    return new ShellResult("Cancelled", status);
                }
            }

            return result;
        }
    }

    /**
     * Each boundary combines the per-class random prefix with a fresh UUID. A stray line that
     * starts with the prefix can then be told apart from the boundary being waited for.
     */
    private String nextBoundary() {
        return boundaryPrefix + "@" + UUID.randomUUID().toString();
    }

    /**
     * The shell evaluates the quoted boundary as a string expression and echoes it back on a line
     * of its own, which marks the end of the command's output. The short sleep keeps the boundary
     * behind the command's output.
     */
    private String sendCommand(final String boundary, final String command) {
        commandWriter.println(command);
        commandWriter.flush();

        // pause briefly before sending the boundary
        try {
            Thread.sleep(READ_DELAY_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still sends the boundary, because without it the
            // reader would never stop.
            Thread.currentThread().interrupt();
        }

        commandWriter.println(quoteJs(boundary));
        commandWriter.flush();

        return boundary;
    }

    private String quoteJs(final String value) {
        return "\"" + StringEscapeUtils.escapeEcmaScript(value) + "\"";
    }

    /**
     * The path is inserted three times and must already be escaped for a JavaScript string.
     */
    private String loadRcFileCommand(final String path) {
        return String.format(
                "if(load(\"%s\")) {print(\"Loaded rc file: '%s'\")} else {print(\"Failed to load rc file: '%s'\")}\n",
                path, path, path);
    }

    /**
     * Fetches a predefined state from the shell, which can include the shell status, the current active environment and
     * the redirect state for the current operation. The data is received as a single mongo object, which is then
     * parsed and used to update status and environment.
     *
     * @param includeStatus flag indicating whether the shell status should be updated
     * @param environment   flag indicating whether the environment should be updated
     * @param redirect      flag indicating whether the redirect state for the operation should be returned
     * @param callback      the callback to receive the read on each line
     * @param isCancelled   a supplier returning whether the operation has been cancelled
     * @return the retrieved redirect state or null if it is not available or the response couldn't be parsed.
     */
    private ShellState fetchShellState(final boolean includeStatus, final boolean environment, final boolean redirect,
                                       final Consumer<String> callback, final Supplier<Boolean> isCancelled) {

        final long startTime = System.currentTimeMillis();

        // call a special shell function which determines the state in one go
        final StringBuilder command = new StringBuilder();
        command.append("__t3_getState(");
        command.append(includeStatus ? "true" : "false");
        command.append(", ");
        command.append(environment ? "true" : "false");
        command.append(", ");
        command.append(redirect ? "true" : "false");
        command.append(")\n");

        ShellResult result;
        synchronized (commandLock) {
            String boundary = nextBoundary();
            // commandLock is reentrant, so this also works when called from inside
            // executeSynchronized, which already holds it.
            result = readResponse(sendCommand(boundary, command.toString()), callback, isCancelled);
        }

        if (isCancelled != null && isCancelled.get()) {
            return null;
        }

        DocumentRoot doc = parseDocument(result.getText());
        if (doc == null) {
            // the response could not be parsed
            return null;
        }

        ShellState state = null;

        if (includeStatus) {
            DocumentValue statusDoc = doc.get("status");
            synchronized (statusLock) {
                // This expects every listed field to be present with the right type. A missing
                // "status" or field throws NullPointerException, and a wrong type throws
                // ClassCastException.
                status = new ShellStatus(
                        instanceId,
                        (Boolean) statusDoc.get("statusOk").getValue(),
                        (String) statusDoc.get("host").getValue(),
                        (String) statusDoc.get("db").getValue(),
                        (String) statusDoc.get("users").getValue(),
                        (String) statusDoc.get("prompt").getValue(),
                        ClusterConfig.fromString((String) statusDoc.get("readPrefMode").getValue()),
                        (String) statusDoc.get("readPrefTagSets").getValue());
            }
        }

        if (environment) {
            DocumentValue envDoc = doc.get("environment");
            if (envDoc instanceof DocumentObject) {
                applyCompletions(((DocumentObject) envDoc).toBson());
            }
        }

        if (redirect) {
            DocumentValue messageDoc = doc.get("redirect");
            if (messageDoc instanceof DocumentObject) {
                try {
                    state = ShellState.fromDocument(((DocumentObject) messageDoc).toBson());
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }
        }

        Logger.info("Update of shell state took " + (System.currentTimeMillis() - startTime) + "ms");

        return state;
    }

    /**
     * Each value must be a list of [text, type] or [text, type, namespace] lists. An entry with
     * fewer than two elements throws. The whole map is replaced in one assignment, so readers
     * never see it half built.
     */
    private void applyCompletions(final Document doc) {
        if (doc == null) {
            return;
        }

        final Map<String, List<CompletionEntry>> map = new HashMap<>();
        for (final Map.Entry<String, Object> entry : doc.entrySet()) {
            final List<List<String>> value = (List<List<String>>)entry.getValue();
            final List<CompletionEntry> list = new ArrayList<>();
            for (final List<String> elements : value) {
                final String text = elements.get(0);
                final String type = elements.get(1);
                String namespace = "";
                if (elements.size() > 2) {
                    namespace = elements.get(2);
                }

                list.add(new CompletionEntry(text, type, namespace));
            }

            map.put(entry.getKey(), list);
        }

        synchronized (statusLock) {
            namespaceMap = map;
        }
    }


    /**
     * Tells the shell extensions that queries are being redirected, together with the message to print if a query
     * cannot be redirected.
     *
     * @param redirectQueries
     *            flag indicating whether queries should be redirected
     */
    private void sendRedirectSettings(final boolean redirectQueries, final Consumer<String> callback, final Supplier<Boolean> isCancelled) {
        // When redirectQueries is false only the redirect flag is cleared; the message variable
        // keeps whatever value was set before.
        synchronized (commandLock) {
            StringBuilder script = new StringBuilder();
            if (redirectQueries) {
                script.append("__t3_redirect_queries = true;\n");
                // A null message is sent as an empty string and escaped so it fits inside the
                // double quotes.
                String message = StringUtils.trimToEmpty(redirectMessage);
                script.append("__t3_query_redirect_not_available_message = \"")
                        .append(StringEscapeUtils.escapeEcmaScript(message))
                        .append("\";\n");
            } else {
                script.append("__t3_redirect_queries = false;\n");
            }

            if (script.length() > 0) {
                readResponse(sendCommand(nextBoundary(), script.toString()), callback, isCancelled);
            }
        }
    }

    /**
     * Pauses redirect.
     */
    public void pauseRedirect() {
        redirectPaused = true;
        setRedirectMessage(null);
    }

    /**
     * Resumes redirect.
     */
    public void resumeRedirect(final String message) {
        redirectPaused = false;
        setRedirectMessage(message);
    }


    /**
     * Updates the redirect message from the current connection context.
     */
    private void refreshRedirectMessage() {
        // determine redirect message by verifying that host and user are still the same and were used at session start
        String redirectMessage = checkConnectionChange();

        // While redirect is paused, the detected change is discarded and the message is cleared on
        // every refresh.
        if (redirectPaused) {
            setRedirectMessage(null);
        } else {
            // the message is sent to the shell on the next invocation
            setRedirectMessage(redirectMessage);
        }
    }

    /**
     * Sets the message the shell prints when a query cannot be redirected.
     *
     * @param message the message, or null for none
     */
    public void setRedirectMessage(String message) {
        synchronized (commandLock) {
            this.redirectMessage = message;
        }
    }


    /**
     * Returns a string indicating that the connection context has changed since this instance was connected or null if
     * it has not.
     */
    public String checkConnectionChange() {
        final ShellStatus currentStatus = getStatus();
        final ShellStatus originalStatus = shell.getStatus();

        String host = currentStatus.getHost();
        String startHost = originalStatus.getHost();
        if (!startHost.equals(host)) {
            return "MongoDB host changed from ('" + startHost + "') to ('" + host + "').";
        }

        String currentUser = currentStatus.getUserName();
        if (StringUtils.isBlank(currentUser)) {
            currentUser = "<none>";
        }
        String originalUser = "<none>";
        UserCredential credential = connection.getCredential();
        if (credential != null) {
            originalUser = credential.getName();
        }
        if (!originalUser.equals(currentUser)) {
            return "MongoDB user changed from ('" + originalUser + "') to ('" + currentUser + "').";
        }

        return null;
    }

    /**
     * Additional initialization required only when connected to an actual instance.
     */
    private void initialize(final ShellOutputAccumulator accumulator, final ConnectionCallback callback) {
        String step = "Initializing shell";
        callback.startStep(step);
        // The flag is set before the command so that the command's own state fetch runs and fills
        // in status and completions.
        initialized = true;
        // An empty command with both flags set only triggers the state fetch.
        accumulator.addResult(run(new ShellCommand("", true, true)));
        callback.finishStep(step, true, false);
    }

    /**
     * Loads extensions from a file into a string.
     *
     * @return the Java script to load extensions or null if this failed
     */
    private static String loadShellExtensions() {
        String ext = null;
        try {
            URL url = Resources.getResource("mega_shell_utils.js");
            ext = Resources.toString(url, Charsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Unable to load mega shell utils.");
        }

        return ext;
    }

    private String useDatabaseCommand(final String name) {
        return String.format("db = db.getSiblingDB(\"%s\")", JsEscapers.JS.escape(name));
    }

    /**
     * Connects the shell to the given connection.
     *
     * @param targetConnection the connection to connect to
     * @param initialDb        the database to start up in after the connection is established
     */
    private void connect(final Connection targetConnection, final String initialDb,
                         List<ServerAddress> serverAddresses,
                         final ShellOutputAccumulator accumulator, final ConnectionCallback callback) throws SshTunnelException {
        String step = "Connecting shell to \"" + targetConnection.getName() + "\"";
        callback.startStep(step);

        // Open SSH tunnel
        final ConnectionConfig targetConfig = targetConnection.getConfig();
        if (targetConfig.usesSsh()) {
            // If we already have an open tunnel but one of the tunnels is not open anymore, close existing tunnels first
            if (tunnels != null
                    && tunnels.stream().anyMatch(it -> !it.isOpen())) {
                closeTunnels();
            }
            // Tunnels that start() opened are used as they are.
            if (tunnels == null) {
            tunnels = serverAddresses.stream()
                    .map(address -> {
                        try {
                            return SshSession.acquire(targetConfig)
                                    .openForwarder(address.getHost(), address.getPort());
                        } catch (SshTunnelException ste) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // If we failed to open a tunnel to any address
            if (tunnels.size() != serverAddresses.size()) {
                closeTunnels();
                throw new SshTunnelException("SSH tunnel could not be created to some of the target servers");
            }
            }
            // Re-map the server addresses to the tunnel ports
            serverAddresses = tunnels.stream()
                    .map(tunnel -> new ServerAddress(tunnel.getRemoteHost(), tunnel.getLocalPort()))
                    .collect(Collectors.toList());
        }

        // A null or blank initial database falls back to "test".
        String db = "test";
        if (!Strings.nullToEmpty(initialDb).trim().isEmpty()) {
            db = initialDb;
        }

        // perform the actual connection by calling new Mongo(...).getDB(...) explicitly
        StringBuilder cmd = new StringBuilder();
        cmd.append("db = new Mongo(\"mongodb://");
        cmd.append(StringUtils.join(serverAddresses, ","));
        // Only use the replica set option when not connecting via ssh
        if (!Strings.isNullOrEmpty(targetConfig.getReplicaSetName()) && !targetConfig.usesSsh()) {
            cmd.append("/?replicaSet=").append(StringEscapeUtils.escapeEcmaScript(targetConfig.getReplicaSetName()));
        }
        cmd.append("\").getDB(\"");
        cmd.append(StringEscapeUtils.escapeEcmaScript(db));
        cmd.append("\")");

        ShellResult connectResult = run(new ShellCommand(cmd.toString(), true));
        String name = connectResult.getText();
        // getDB echoes the database name. Success means the whole output is "db\n", or that a line
        // exactly equal to db appears after other output.
        boolean success = name.equals(db + "\n") || name.indexOf("\n" + db + "\n") > 0;

        if (!success) {
            accumulator.addResult(connectResult);
        } else {
            // Records the output without going through addResult, though append2 applies the same
            // trimming.
            accumulator.append2(name, connectResult.getStatus());
        }
        callback.finishStep(step, success, false);

        if (success) {
            // Set the read pref before authentication
            if (serverAddresses.size() > 1) {
                MongoConnector.getClusterConfig(targetConfig).ifPresent(cc -> {
                    String setReadPrefCommand = "db.getMongo().setReadPref(\""
                            + cc.toUriString()
                            + "\", "
                            + targetConfig.getReadPrefTagSets()
                            + ")";
                    accumulator.addResult(run(new ShellCommand(setReadPrefCommand, false)));
                });
            }
            if (targetConfig.requiresAuthentication()) {
                step = "Authenticating shell";
                callback.startStep(step);
                ShellResult authResult;
                boolean loginSuccess;
                // Login is performed in the auth database and the shell then switches back to db.
                // That login prints "1" on a line of its own, possibly among other lines.
                if (targetConfig.getAuthDatabase() != null && !targetConfig.getAuthDatabase().equals(db)) {
                    useDatabase(targetConfig.getAuthDatabase(), false);
                    ShellResult loginResult = executeScript(AuthScripts.loginScript(targetConfig));
                    String response = Strings.nullToEmpty(loginResult.getText()).trim();
                    loginSuccess = response.equals("1") || response.startsWith("1\n") || response.indexOf("\n1\n") > 0
                            || response.endsWith("\n1");
                    callback.finishStep(step, loginSuccess, false);
                    if (loginSuccess) {
                        accumulator.addResult(new ShellResult("authenticated\n", status));
                        useDatabase(db, false);
                        initialize(accumulator, callback);
                    } else {
                        authResult = new ShellResult(AuthScripts.failureMessage(targetConfig, response), status);
                        accumulator.addResult(authResult);
                        initialize(accumulator, callback);
                        // After a failed login the shell is still initialized so that a status
                        // exists, and then told to exit.
                        executeScript("exit");
                    }
                } else {
                    authResult = executeScript(AuthScripts.loginScript(targetConfig));
                    String response = Strings.nullToEmpty(authResult.getText()).trim();
                    loginSuccess = response.equals("1") || response.startsWith("1\n") || response.indexOf("\n1\n") > 0
                            || response.endsWith("\n1");
                    callback.finishStep(step, loginSuccess, false);
                    ShellStatus status = authResult.getStatus();
                    if (loginSuccess) {
                        accumulator.addResult(new ShellResult("authenticated\n", status));
                        initialize(accumulator, callback);
                    } else {
                        accumulator.addResult(
                                new ShellResult("authentication failed, please review connection settings.\n", status));
                        initialize(accumulator, callback);
                        executeScript("exit");
                    }
                }
            } else {
                initialize(accumulator, callback);
            }
        } else {
            initialize(accumulator, callback);
            executeScript("exit");
        }
    }

    /**
     * Sets the active database using a getSiblingDB call. This switches the database on the currently connected
     * MongoDB connection rather than re-connecting.
     *
     * @param name     the active database name
     * @param redirect flag indicating whether the statement should be redirected
     * @return the shell result
     */
    public ShellResult useDatabase(final String name, final boolean redirect) {
        return executeRaw(useDatabaseCommand(name), redirect);
    }

    private DocumentRoot parseDocument(final String text) {
        DocumentRoot doc = null;
        try {
            doc = parser.parse(text, false);
        } catch (DocumentParseException e) {
            Logger.error(e, "Unable to parse '" + text + "'.");
        }
        return doc;
    }

    private void pause(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Logger.debug(e, "Interrupted during inter read pause.");
        }
    }

    /**
     * Reads input from the shell until a certain boundary is matched. All data preceding this boundary is collected and
     * returned as the output.
     * <p>
     * This method runs in an arbitrary thread and should block this thread for as little as possible. Furthermore, any
     * call of this method has to be wrapped by {@link #commandLock} to ensure exclusive access to the shell process.
     *
     * @param boundary the boundary to wait for
     * @return the shell result
     */
    private ShellResult readResponse(final String boundary, final Consumer<String> callback,
                                     final Supplier<Boolean> isCancelled) {
        StringBuilder buffer = new StringBuilder();

        final long startTime = System.currentTimeMillis();

        // read until the boundary is found or the shell stops running
        while (running) {
            try {
                String line = null;

                // read a line if the shell is ready
                if (responseReader.ready()) {
                    line = responseReader.readLine();
                }

                // if we have been cancelled, exit stage left; the rest of the output is skipped later
                if (isCancelled != null && isCancelled.get()) {
                    if (!boundary.equals(line)) {
                        cancelledBoundaries.add(boundary);
                    }
                    break;
                }

                if (line == null) {
                    pause(READ_DELAY_MS);
                } else if (!cancelledBoundaries.isEmpty()) {
                    // output of a cancelled command, up to and including its boundary
                    cancelledBoundaries.remove(line);
                } else if (line.equals(boundary)) {
                    // we have found our boundary -> stop reading
                    break;
                } else {
                    // we have not found a new boundary, but it might be an older line
                    if (line.startsWith(boundaryPrefix)) {
                        // unexpected boundary found -> this is a line from a previous command execution
                        // we mark this as an error, which will stop shell usage since a previous execution
                        // is not fully readable anymore
                        throw new IllegalStateException(
                                "Unexpected boundary: '" + line + "', expected '" + boundary + "'");
                    }

                    if (ignoredLines.contains(line)) {
                        Logger.debug("Ignored line '" + line + "'.");
                        continue;
                    }

                    String lineWithNewline = line + "\n";
                    buffer.append(lineWithNewline);

                    if (callback != null) {
                        callback.accept(lineWithNewline);
                    }
                }
            } catch (final IOException e) {
                // An IOException is logged and reading is retried after 100 ms. It does not end
                // the loop.
                pause(READ_DELAY_MS * 10);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }

        if (callback != null) {
            // A null line tells the callback that the response is complete.
            callback.accept(null);
        }

        final Duration duration = Duration.ofMillis(System.currentTimeMillis() - startTime);
        return new ShellResult(buffer.toString(), duration, status);
    }

    /**
     * The returned cleanup closes the channel and deletes the file. The passphrase in the copied
     * config is cleared and the key path is pointed at the temporary file.
     */
    private KeyFileCleanup createKeyFile(final ConnectionConfig config) throws Exception {

        promptForPassphrase();

        char[] passphrase =config.getClientKeyInfo().getPassphrase().toCharArray();
        Path path = Files.createTempFile("s3t-", ".key");
        FileChannel channel = FileChannel.open(path, StandardOpenOption.READ, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC);

        // Retrieve the key & certificates chains
        String keyData;
        try {
            Pair result = KeyDecryptor.decrypt(config.getClientKeyData(), passphrase, null);
            keyData = KeyDecryptor.encodePem((List) result.getFirst(), (List) result.getSecond());
        } catch (CertificateException e) {
            throw new Exception("Unable to decrypt client certificate");
        }

        // Encodes with the platform default charset.
        channel.write(ByteBuffer.wrap(keyData.getBytes()));
        config.setPassphrase((char[]) null, false);
        config.setClientKeyPath(path.toString());

        return () -> {
            ChannelUtils.closeQuietly(channel);
            channel.close();
            Files.delete(path);
        };
    }

    private void promptForPassphrase() throws Exception {
        // A one-element array lets the UI-thread lambda pass back the choice. Anything other than
        // choice 0, "Yes", including the initial -1, aborts.
        int[] choice = {-1};
        Display.getDefault().syncExec(() -> choice[0] = Dialogs.showRememberedChoice(Display.getDefault().getActiveShell(),
                "Client certificate private key is passphrase encrypted",
                getPassphraseWarningText(),
                4,
                "intellishell.decrypt_private_key",
                new String[]{"Yes", "Cancel"},
                1, 1));
        if (choice[0] != 0) {
            throw new Exception("Client certificate private key is passphrase encrypted.");
        }
    }

    private String getPassphraseWarningText() {
        return "The private key of the client certificate you have chosen is encrypted using"
                + " a passphrase. To start IntelliShell with an encrypted private key, a temporary file must be created"
                + " containing the decrypted private key to pass to the Mongo shell. After starting IntelliShell, Mongo Desk will immediately"
                + " overwrite and erase the file.\n\nDepending on the type of disk however, this may still leave traces of your decrypted"
                + " private key on disk, even after overwriting and erasing the file.\n\nDo you want Mongo Desk to"
                + " create a temporary decrypted client certificate to start IntelliShell?";
    }

    private String getStartFailureMessage() {
        return "Warning: " + InsertionMode.getName() + " was unable to start the mongo shell executable.\n\n" +
                "This is an executable called 'mongo' on Mac and Linux systems or \n" +
                "'mongo.exe' on Windows systems.\n\nAttempted to execute:\n" +
                Joiner.on(' ').join(processFactory.getCommandLine(connection.getConfig())) + "\n\n" +
                "Please review the settings on the 'MongoDB Tools' page in the " +
                (connection.getConfig().isUseGlobalSettings() ?
                        "'Preferences...' dialog,\nwhich is accessible from the " + (Platform.isMac() ? "'" +
                                InsertionMode.getName() + "' application" : "'Edit'") + " menu.\n" :
                        "'Connection Settings' dialog,\nwhich is accessible from the 'Connection Manager'");
    }

}

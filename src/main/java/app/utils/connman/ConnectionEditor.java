/*
 * A JFace dialog lays out one tab per settings area over a copied ConnectionConfig, then reads the
 * widgets back into that copy in writeFields. Save and Test Connection both start with writeFields
 * and show any IllegalArgumentException or MongoException in an error box. After that, Save asks
 * the validator, while Test hands a second copy to the ConnectionManager and keeps the dialog
 * open. setConnection must run before the dialog opens, because createDialogArea reads config to
 * fill every widget. writeFields applies setters in order, so a value that fails part way leaves
 * the earlier fields already written to the copy.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import t3.utils.certs.CertificateUsagePreference;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.tls.TlsProtocol;
import t3.utils.shell.ShellSources;
import t3.utils.ssh.SshAuthType;

/**
 * Edits the settings of one connection on tabs: server, authentication, SSL, SSH tunnel, advanced
 * options and IntelliShell. It works on a copy; Save writes the fields into the copy, asks the save
 * validator, and closes.
 */
public class ConnectionEditor extends Dialog {

    /**
     * Placed above CLIENT_ID so it does not clash with the standard JFace button ids;
     * buttonPressed sends it to testConnection instead of closing the dialog.
     */
    private static final int TEST_ID = IDialogConstants.CLIENT_ID + 1;

    private final ConnectionManager manager;
    private String title = "Connection";
    /**
     * The edited copy, null until setConnection; createDialogArea, writeFields and isColorChanged
     * all dereference it.
     */
    private ConnectionConfig config;
    /**
     * Colour of the caller's config, taken before any edit, so isColorChanged can compare against
     * it even after the colour buttons changed the copy.
     */
    private Integer originalColor;
    /**
     * The default always answers true, so without a validator Save closes as soon as writeFields
     * succeeds.
     */
    private Supplier<Boolean> saveValidator = () -> true;

    /**
     * All widget fields are null until createDialogArea builds them; writeFields reads them
     * afterwards.
     */
    private Text name, standalone, members, replicaSet, srvHost, user, password, authSource, kdc, realm, serviceName;
    /**
     * Each combo is read back by selection index into its enum's values(), so the item order must
     * stay the order of values().
     */
    private Combo type, readPref, authMode, caSource, tls, sshAuth;
    private Button storePassword, canonicalize, useSsl, invalidHosts, certPassword, storeCertPassword, useSsh, sshStore,
            sshPassphraseUsed, retryWrites, readLock, listAuthDb, listUserDbs, globalShell, useMongorc;
    private Text caPath, certPath, certPass, sshHost, sshPort, sshUser, sshPassword, sshKey, sshPassphrase,
            selectionTimeout, socketTimeout, connectTimeout, idleTime, databases, shellPath, mongorcPath;

    public ConnectionEditor(Shell parent, ConnectionManager manager) {
        super(parent);
        this.manager = manager;
        // RESIZE is added to the default dialog style so the tabbed form can be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setTitle(String title) {
        // Used for the shell text and as the title of error boxes, so it must be set before the
        // dialog opens to appear on the shell.
        this.title = title;
    }

    /** Edits a copy of the config; a config without an id cannot be edited. */
    public void setConnection(ConnectionConfig connection) {
        if (connection == null || connection.getId() == null) {
            throw new IllegalArgumentException("The connection has no id and cannot be edited.");
        }
        // Later edits go to the object returned by copyOf, not to the instance passed in; callers
        // read the result through getConnection.
        this.config = ConnectionConfig.copyOf(connection);
        this.originalColor = connection.getColor();
    }

    public ConnectionConfig getConnection() {
        return config;
    }

    public void setEditorParent(Shell parent) {
        // Replaces the parent shell given to the constructor as the owner of this dialog's window.
        setParentShell(parent);
    }

    /** Asked on Save with the edited config in {@link #getConnection()}; false keeps the editor open. */
    public void setSaveValidator(Supplier<Boolean> validator) {
        this.saveValidator = validator;
    }

    public boolean isColorChanged() {
        // Objects.equals lets a null colour mean no colour: null before and null after gives
        // false, null before and a chosen colour gives true.
        return !Objects.equals(originalColor, config.getColor());
    }

    /** Completes the edited config for saving: a config read from an old file gets its unique key. */
    public void applyChanges() {
        // A key is only assigned when none is set, so calling this again keeps the key already
        // given.
        if (config.getUniqueKey() == null) {
            config.setUniqueKey(ReservedKeys.next());
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    private static Composite tab(TabFolder folder, String text) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(text);
        Composite c = new Composite(folder, SWT.NONE);
        // Two columns: text and combo each add a label and a control, filling one row, while check
        // spans both columns.
        c.setLayout(new GridLayout(2, false));
        item.setControl(c);
        return c;
    }

    private static Text text(Composite parent, String label, String value, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text t = new Text(parent, SWT.BORDER | style);
        // A null value is shown as an empty field.
        t.setText(value == null ? "" : value);
        // Multi-line fields grab vertical space and get an 80 pixel height hint; single-line
        // fields are centred and keep their default height.
        GridData data = new GridData(SWT.FILL, (style & SWT.MULTI) != 0 ? SWT.FILL : SWT.CENTER, true, (style & SWT.MULTI) != 0);
        data.heightHint = (style & SWT.MULTI) != 0 ? 80 : SWT.DEFAULT;
        t.setLayoutData(data);
        return t;
    }

    private static Combo combo(Composite parent, String label, Object[] values, Object selected) {
        new Label(parent, SWT.NONE).setText(label);
        Combo c = new Combo(parent, SWT.READ_ONLY);
        for (Object v : values) {
            c.add(String.valueOf(v));
        }
        // If the selected value is not among the values, or is null, indexOf gives -1 and Math.max
        // turns it into 0, so the first entry is shown and a selection always exists.
        c.select(Math.max(0, Arrays.asList(values).indexOf(selected)));
        return c;
    }

    private static Button check(Composite parent, String label, boolean selected) {
        Button b = new Button(parent, SWT.CHECK);
        b.setText(label);
        b.setSelection(selected);
        b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        return b;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        TabFolder folder = new TabFolder(area, SWT.NONE);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Short alias for the edited copy; every widget below starts from its current value.
        ConnectionConfig c = config;

        Composite server = tab(folder, "Server");
        name = text(server, "Connection name:", c.getName(), SWT.NONE);
        type = combo(server, "Connection type:", ConnectionType.values(), c.getConnectionType());
        standalone = text(server, "Server (host:port):", c.getStandaloneAddress() == null ? null : String.valueOf(c.getStandaloneAddress()), SWT.NONE);
        // Members are shown one per line; on save, hosts() also accepts commas as separators.
        members = text(server, "Members (host:port, one a line):",
                c.getHostAddresses().stream().map(String::valueOf).collect(Collectors.joining("\n")), SWT.MULTI | SWT.V_SCROLL);
        replicaSet = text(server, "Replica set name:", c.getReplicaSetName(), SWT.NONE);
        srvHost = text(server, "DNS seed list (SRV) host:", c.getSrvHost(), SWT.NONE);
        // The read preference shown comes from whichever stored cluster config matches the
        // connection type.
        readPref = combo(server, "Read preference:", ClusterConfig.values(), currentReadPreference(c));

        Composite auth = tab(folder, "Authentication");
        authMode = combo(auth, "Authentication mode:", AuthMechanism.values(), c.getAuthMechanism());
        user = text(auth, "User name:", c.getUsername(), SWT.NONE);
        // getValue may be null, which is shown as an empty password field; the same holds for the
        // certificate, SSH password and passphrase fields below.
        char[] pw = c.getPassword().getValue();
        password = text(auth, "Password:", pw == null ? "" : new String(pw), SWT.PASSWORD);
        storePassword = check(auth, "Save the password (otherwise it is asked for on connect)", c.getPrimaryCredential().isEmpty());
        authSource = text(auth, "Authentication database:", c.getAuthSource(), SWT.NONE);
        kdc = text(auth, "Kerberos KDC:", c.getKerberosKdc(), SWT.NONE);
        realm = text(auth, "Kerberos realm:", c.getKerberosRealm(), SWT.NONE);
        serviceName = text(auth, "Kerberos service name:", c.getServiceName(), SWT.NONE);
        canonicalize = check(auth, "Canonicalize the host name (Kerberos)", c.isKerberosHostnameCanonicalization());

        Composite ssl = tab(folder, "SSL");
        useSsl = check(ssl, "Use SSL/TLS to connect", c.isSslEnabled());
        // With no stored protocol, TLS is preselected.
        tls = combo(ssl, "Protocol:", TlsProtocol.values(), c.getTlsProtocol() == null ? TlsProtocol.TLS : c.getTlsProtocol());
        invalidHosts = check(ssl, "Allow invalid host names", c.isInvalidHostNameAllowed());
        caSource = combo(ssl, "Root CA certificates:", CertificateUsagePreference.values(), c.getRootCaSource());
        caPath = text(ssl, "Root CA file (PEM):", c.getRootCaPath(), SWT.NONE);
        certPath = text(ssl, "Client certificate with key (PEM):", c.getClientCertPath(), SWT.NONE);
        certPassword = check(ssl, "The client key is protected by a password", c.isClientCertPasswordUsed());
        char[] cp = c.getClientCertificatePassword().getValue();
        certPass = text(ssl, "Client key password:", cp == null ? "" : new String(cp), SWT.PASSWORD);
        storeCertPassword = check(ssl, "Save the client key password", c.getSslKey().isEmpty());

        Composite ssh = tab(folder, "SSH Tunnel");
        useSsh = check(ssh, "Connect through an SSH tunnel", c.isSshEnabled());
        sshHost = text(ssh, "SSH host:", c.getSshHost(), SWT.NONE);
        sshPort = text(ssh, "SSH port:", String.valueOf(c.getSshPort()), SWT.NONE);
        sshUser = text(ssh, "SSH user:", c.getSshUser(), SWT.NONE);
        sshAuth = combo(ssh, "Authentication:", SshAuthType.values(), c.getSshAuthType());
        char[] sp = c.getSshOptions().getPassword().getValue();
        sshPassword = text(ssh, "SSH password:", sp == null ? "" : new String(sp), SWT.PASSWORD);
        sshKey = text(ssh, "Private key file:", c.getSshKeyPath(), SWT.NONE);
        // Ticked when the SSH options report a passphrase or when getSshKey() is not empty.
        sshPassphraseUsed = check(ssh, "The private key is protected by a passphrase", c.getSshOptions().hasPassphrase() || !c.getSshKey().isEmpty());
        char[] pp = c.getSshOptions().getPassphrase().getValue();
        sshPassphrase = text(ssh, "Passphrase:", pp == null ? "" : new String(pp), SWT.PASSWORD);
        sshStore = check(ssh, "Save the SSH password / passphrase", c.getSshPassword().isEmpty() && c.getSshKey().isEmpty());

        Composite adv = tab(folder, "Advanced");
        selectionTimeout = text(adv, "Server selection timeout (ms):", String.valueOf(c.getServerSelectionTimeout()), SWT.NONE);
        socketTimeout = text(adv, "Socket timeout (ms, 0 = none):", String.valueOf(c.getReadTimeout()), SWT.NONE);
        connectTimeout = text(adv, "Connect timeout (ms):", String.valueOf(c.getConnectTimeout()), SWT.NONE);
        idleTime = text(adv, "Max connection idle time (ms, 0 = none):", String.valueOf(c.getMaxConnectionIdleTime()), SWT.NONE);
        retryWrites = check(adv, "Retry writes", c.isRetryWrites());
        readLock = check(adv, "Read-only connection", c.isReadLock());
        databases = text(adv, "Extra databases to list (comma separated):", String.join(", ", c.getCustomDatabaseNames()), SWT.NONE);
        listAuthDb = check(adv, "List the authentication database", c.isListAuthDatabase());
        listUserDbs = check(adv, "List the databases of the user's roles", c.isListUserDatabases());
        // The colour buttons change the copy at once, not through writeFields, so the change is
        // kept even if a later Save fails validation.
        Button color = new Button(adv, SWT.PUSH);
        color.setText("Connection colour...");
        color.addListener(SWT.Selection, e -> chooseColor());
        Button noColor = new Button(adv, SWT.PUSH);
        noColor.setText("No colour");
        noColor.addListener(SWT.Selection, e -> config.setColor(null));

        Composite shell = tab(folder, "IntelliShell");
        globalShell = check(shell, "Use the shell from the global preferences", c.isUseGlobalSettings());
        shellPath = text(shell, "Shell executable:", c.getMongoShell() == null ? "" : c.getMongoShell().getShellPath(), SWT.NONE);
        useMongorc = check(shell, "Load a mongorc.js file", c.isMongorcEnabled());
        mongorcPath = text(shell, "mongorc.js file:", c.getMongorcPath(), SWT.NONE);
        return area;
    }

    /**
     * Standalone and replica-set connections both show the replica set config; only sharded and
     * DNS seed list types have their own slot.
     */
    private static ClusterConfig currentReadPreference(ConnectionConfig c) {
        switch (c.getConnectionType()) {
            case SHARDED_CLUSTER:
                return c.getShardedClusterConfig();
            case DNS_SEEDLIST:
                return c.getDnsSeedlistConfig();
            default:
                return c.getReplicaSetConfig();
        }
    }

    /**
     * Cancelling the colour dialog returns null and leaves the colour unchanged.
     */
    private void chooseColor() {
        ColorDialog dialog = new ColorDialog(getShell());
        RGB rgb = dialog.open();
        if (rgb != null) {
            // Packs the colour as 0xRRGGBB: red 255, green 128, blue 0 gives 16711680 + 32768 + 0
            // = 16744448.
            config.setColor((rgb.red << 16) | (rgb.green << 8) | rgb.blue);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, TEST_ID, "Test Connection", false);
        // Save is the default button, so Enter triggers it.
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int id) {
        if (id == TEST_ID) {
            testConnection();
        } else {
            // Other ids go to JFace, which calls okPressed or cancelPressed.
            super.buttonPressed(id);
        }
    }

    /**
     * Trims before parsing, so " 30000 " gives 30000; empty text, letters or a value outside the
     * int range raise IllegalArgumentException naming the field. Negative numbers are accepted.
     */
    private static int number(Text t, String what) {
        try {
            return Integer.parseInt(t.getText().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(what + " must be a number: " + t.getText());
        }
    }

    private static List<ConnectionEntry> hosts(String text) {
        List<ConnectionEntry> list = new ArrayList<>();
        // Splits on runs of CR, LF or commas: "a:1\n\nb:2,c:3" gives three entries. Blank pieces
        // are skipped, so empty text gives an empty list.
        for (String line : text.split("[\\r\\n,]+")) {
            if (!line.trim().isEmpty()) {
                list.add(new ConnectionEntry(line.trim()));
            }
        }
        return list;
    }

    /**
     * Writes the fields into the edited config; throws IllegalArgumentException on a bad value, and
     * MongoException on a bad server address.
     */
    private void writeFields() {
        ConnectionConfig c = config;
        if (name.getText().trim().isEmpty()) {
            throw new IllegalArgumentException("The connection needs a name.");
        }
        c.setName(name.getText().trim());
        // Safe to index because combo() always selects an entry and the combos are read-only.
        ConnectionType kind = ConnectionType.values()[type.getSelectionIndex()];
        c.setConnectionType(kind);
        c.setStandaloneAddress(standalone.getText().trim().isEmpty() ? null : new ConnectionEntry(standalone.getText().trim()));
        c.setHostAddresses(hosts(members.getText()));
        c.setReplicaSetName(replicaSet.getText().trim());
        c.setSrvHost(srvHost.getText().trim());
        ClusterConfig pref = ClusterConfig.values()[readPref.getSelectionIndex()];
        // The chosen read preference is stored into the slot that matches the type.
        if (kind.isShardedCluster()) {
            c.setShardedClusterConfig(pref);
        } else if (kind.isDNSSeedlist()) {
            c.setDnsSeedlistConfig(pref);
        } else {
            c.setReadPreference(pref);
        }
        // Checked after all server fields are written. A standalone connection needs an address, a
        // DNS seed list needs an SRV host, and every other type needs at least one member. For
        // example, a standalone type with an empty server field has a null address and fails.
        if (kind.isStandalone() && c.getStandaloneAddress() == null || !kind.isStandalone() && !kind.isDNSSeedlist() && c.getHostAddresses().isEmpty()
                || kind.isDNSSeedlist() && c.getSrvHost().isEmpty()) {
            throw new IllegalArgumentException("Enter the server(s) to connect to.");
        }

        c.setAuthMechanism(AuthMechanism.values()[authMode.getSelectionIndex()]);
        c.setUsername(user.getText().trim());
        c.setDbPassword(password.getTextChars(), storePassword.getSelection());
        c.setAuthSource(authSource.getText().trim());
        c.setKerberos(kdc.getText().trim(), realm.getText().trim(), serviceName.getText().trim(), canonicalize.getSelection());

        c.setSslEnabled(useSsl.getSelection());
        // The protocol's string from getProtocol is stored, not the enum value.
        c.setTlsProtocol(TlsProtocol.values()[tls.getSelectionIndex()].getProtocol());
        c.setInvalidHostNameAllowed(invalidHosts.getSelection());
        c.setRootCa(CertificateUsagePreference.values()[caSource.getSelectionIndex()], caPath.getText().trim());
        c.setClientCertPath(certPath.getText().trim(), certPassword.getSelection());
        // The key password is passed only while its checkbox is ticked; otherwise null is passed.
        c.setClientCertPassword(certPassword.getSelection() ? certPass.getTextChars() : null, storeCertPassword.getSelection());

        c.setSshEnabled(useSsh.getSelection());
        // The port text is parsed only with the tunnel enabled; otherwise the stored port is kept,
        // so a bad port text does not block saving.
        c.setSshServer(sshHost.getText().trim(), useSsh.getSelection() ? number(sshPort, "The SSH port") : c.getSshPort());
        c.setSshUser(sshUser.getText().trim());
        c.setSshAuthType(SshAuthType.values()[sshAuth.getSelectionIndex()]);
        c.setSshKey(sshKey.getText().trim(), sshPassphraseUsed.getSelection());
        // One checkbox decides whether both the SSH password and the key passphrase are saved.
        c.setSshPassword(sshPassword.getTextChars(), sshStore.getSelection());
        c.setSshKeyPassphrase(sshPassphrase.getTextChars(), sshStore.getSelection());

        // Parsed left to right; the first bad value raises and names its field.
        c.setTimeouts(number(selectionTimeout, "The server selection timeout"), number(socketTimeout, "The socket timeout"),
                number(connectTimeout, "The connect timeout"), number(idleTime, "The idle time"));
        c.setRetryWrites(retryWrites.getSelection());
        c.setReadLock(readLock.getSelection());
        // Empty pieces are dropped: "a, ,b" becomes [a, b].
        c.setCustomDatabaseNames(Arrays.stream(databases.getText().split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList()));
        c.setDatabaseListing(listAuthDb.getSelection(), listUserDbs.getSelection());
        c.setShellSettings(globalShell.getSelection(),
                shellPath.getText().trim().isEmpty() ? null : ShellSources.customSource(shellPath.getText().trim()),
                useMongorc.getSelection(), mongorcPath.getText().trim());
    }

    @Override
    protected void okPressed() {
        // On a bad value the error is shown and the dialog stays open; a false answer from the
        // validator also keeps it open. super.okPressed sets the OK return code and closes.
        try {
            writeFields();
        } catch (IllegalArgumentException | MongoException e) {
            MessageDialog.openError(getShell(), title, e.getMessage());
            return;
        }
        if (saveValidator.get()) {
            super.okPressed();
        }
    }

    private void testConnection() {
        try {
            // Writes the current form first, so the test uses what is on screen.
            writeFields();
        } catch (IllegalArgumentException | MongoException e) {
            MessageDialog.openError(getShell(), title, e.getMessage());
            return;
        }
        ProgressTrackerDialog tracker = manager.createProgressDialog(getShell());
        tracker.setConnection(config);
        // The progress dialog stays open after a successful connection so the result can be read.
        tracker.setCloseOnSuccess(false);
        // The manager gets its own copy, so the edited config is not the object being connected.
        Future future = manager.connectItem(ConnectionConfig.copyOf(config), ConnectReason.TEST_CONNECTION, tracker);
        // No future means there is nothing to wait for, and the progress dialog is not opened.
        if (future == null) {
            return;
        }
        tracker.open();
        // Waits on the future off the UI thread and closes the connection once it is made; a
        // failed or interrupted connect is only logged at debug level.
        Thread closer = new Thread(() -> {
            try {
                manager.closeItem(future.get());
            } catch (Exception e) {
                Logger.debug(e, "Test connection failed");
            }
        }, "ConnectionEditor::testConnection");
        // Daemon, so a pending test does not keep the JVM alive.
        closer.setDaemon(true);
        closer.start();
    }
}

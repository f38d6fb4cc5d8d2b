/*
 * Holds an immutable set of SSH tunnel settings for a connection: host, port, user, authentication
 * kind, key path, and a password and passphrase kept as SecureValues.
 */
package t3.utils.ssh;

import t3.utils.crypto.SecureValue;

/**
 * SSH tunnel settings of a connection.
 */
public class SshOptions {

    private final boolean enabled;
    private final String host;
    private final int port;
    private final String user;
    private final SshAuthType authType;
    private final String keyPath;
    private final SecureValue password;
    private final SecureValue passphrase;

    public SshOptions(boolean enabled, String host, int port, String user, SshAuthType authType, String keyPath,
            SecureValue password, SecureValue passphrase) {
        this.enabled = enabled;
        this.host = host;
        this.port = port;
        this.user = user;
        this.authType = authType;
        this.keyPath = keyPath;
        this.password = password;
        this.passphrase = passphrase;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public SshAuthType getAuthType() {
        return authType;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public SecureValue getPassword() {
        return password;
    }

    public SecureValue getPassphrase() {
        return passphrase;
    }

    public boolean hasPassphrase() {
        // Requires a non-null passphrase; a SecureValue that is present but empty counts as no
        // passphrase.
        return !passphrase.isEmpty();
    }

    /** Identifies the SSH login, so connections with equal settings share one session. */
    public String getKey() {
        // Example: user "dbuser", host "bastion", port 22 and PRIVATE_KEY with key path "/keys/id"
        // give "dbuser@bastion:22/PRIVATE_KEY//keys/id"; with PASSWORD the key ends in
        // "/PASSWORD/". The password and passphrase are not part of the key, so settings that
        // differ only in them get the same key.
        return String.format("%s@%s:%d/%s/%s", user, host, port, authType, authType == SshAuthType.PRIVATE_KEY ? keyPath : "");
    }
}

package t3.utils.ssh;

/**
 * How the SSH tunnel user authenticates.
 */
public enum SshAuthType {
    /**
     * SshOptions.getKey counts the key path only for PRIVATE_KEY.
     */
    PASSWORD, PRIVATE_KEY
}

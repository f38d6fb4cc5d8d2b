package t3.utils.ssh;

/**
 * An SSH tunnel could not be opened.
 */
public class SshTunnelException extends Exception {

    /**
     * Checked, so every caller opening a tunnel must handle the failure.
     */
    public SshTunnelException(String message) {
        super(message);
    }

    public SshTunnelException(String message, Throwable cause) {
        super(message, cause);
    }
}

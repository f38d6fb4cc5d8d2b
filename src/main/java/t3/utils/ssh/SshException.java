package t3.utils.ssh;

/**
 * The SSH session failed: connect, host key, authentication or forwarding.
 */
public class SshException extends SshTunnelException {

    /**
     * Callers catching SshTunnelException also catch these session failures.
     */
    public SshException(String message) {
        super(message);
    }

    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
}

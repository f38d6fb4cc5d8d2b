/*
 * A local endpoint that forwards to a remote host and port until close is called.
 */
package t3.utils.ssh;

import java.io.IOException;

public interface PortForwarder {

    String getLocalHost();

    int getRemotePort();

    String getRemoteHost();

    int getLocalPort();

    boolean isOpen();

    void close() throws IOException;

}

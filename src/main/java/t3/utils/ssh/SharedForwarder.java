/*
 * Forwards a local loopback port through an SSH session to one remote host and port. The
 * constructor binds a server socket to an OS-chosen port and starts a daemon thread that runs the
 * sshj forwarder on it. Users take handles from newHandle; every handle close lowers a shared
 * count under this object's monitor, and the close that brings the count to zero closes the server
 * socket and so ends the forwarding.
 */
package t3.utils.ssh;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.pmw.tinylog.Logger;

import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Parameters;

/**
 * A local port on the loopback address forwarded through an SSH session to one remote host and
 * port. Users share it through handles; it closes when the last handle is closed.
 */
class SharedForwarder {

    private final String remoteHost;
    private final int remotePort;
    private final ServerSocket serverSocket;
    /**
     * The number of handles not yet closed; it starts at 0, so the socket stays open until a
     * handle is taken and later closed.
     */
    private int handles;

    SharedForwarder(SshSession session, String remoteHost, int remotePort) throws IOException {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        serverSocket = new ServerSocket();
        // Address reuse must be set before bind to take effect; binding to port 0 lets the OS pick
        // a free port, which getLocalPort then reports.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(SshKeyLoader.getLoopbackAddress(), 0));
        Parameters params = new Parameters(getLocalHost(), serverSocket.getLocalPort(), remoteHost, remotePort);
        LocalPortForwarder forwarder = session.client.newLocalPortForwarder(params, serverSocket);
        // listen() blocks while it serves connections, so it runs on its own daemon thread, which
        // does not keep the JVM alive; an IOException that ends it is only logged at debug level.
        Thread listener = new Thread(() -> {
            try {
                forwarder.listen();
            } catch (IOException e) {
                Logger.debug(e, "SSH forwarder {0} stopped", this);
            }
        }, "SSH forwarder " + SshSession.formatHostPort(remoteHost, remotePort));
        listener.setDaemon(true);
        listener.start();
        Logger.debug("SSH: forwarding {0}", this);
    }

    String getLocalHost() {
        return SshKeyLoader.getLoopbackAddress().getHostAddress();
    }

    synchronized boolean isOpen() {
        return !serverSocket.isClosed();
    }

    synchronized void close() throws IOException {
        // Once closed, both isOpen and every handle's isOpen return false.
        serverSocket.close();
    }

    /**
     * A user's handle on the forwarded port; closing it releases this user's share. As its users
     * expect, the endpoint to connect to is getRemoteHost():getLocalPort(), and the server it leads
     * to getLocalHost():getRemotePort().
     */
    synchronized PortForwarder newHandle() {
        // Counted under the same monitor that handle closes use, so the count cannot race with
        // them.
        handles++;
        return new PortForwarder() {
            private boolean closed;

            @Override
            public String getLocalHost() {
                return remoteHost;
            }

            @Override
            public int getLocalPort() {
                return serverSocket.getLocalPort();
            }

            @Override
            public String getRemoteHost() {
                return SharedForwarder.this.getLocalHost();
            }

            @Override
            public int getRemotePort() {
                return remotePort;
            }

            @Override
            public boolean isOpen() {
                // False once this handle is closed, even while other handles keep the port open.
                return !closed && SharedForwarder.this.isOpen();
            }

            @Override
            public void close() throws IOException {
                // Example: with two handles, the first close drops the count to 1 and the port
                // stays open; the second drops it to 0 and closes the socket; a repeated close
                // changes nothing because of the closed flag.
                synchronized (SharedForwarder.this) {
                    if (!closed) {
                        closed = true;
                        if (--handles == 0) {
                            SharedForwarder.this.close();
                        }
                    }
                }
            }
        };
    }

    @Override
    public String toString() {
        return String.format("%s:%d -> %s", getLocalHost(), serverSocket.getLocalPort(), SshSession.formatHostPort(remoteHost, remotePort));
    }
}

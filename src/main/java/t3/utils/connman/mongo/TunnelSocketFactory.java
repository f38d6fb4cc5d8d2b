/*
 * Supplies sockets that send each server connection through an SSH port forward. Connecting a
 * TunnelSocket asks the config for the tunnel to the requested host and port, then connects a
 * plain socket to the tunnel's local end. When an SSL factory has been set, it layers an SSL
 * socket on top that still names and verifies the original host. Every createSocket variant ends
 * in an unconnected TunnelSocket plus connect, and the stream and state methods delegate to the
 * inner socket made there.
 */
package t3.utils.connman.mongo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.utils.connman.ConnectionConfig;
import t3.utils.ssh.PortForwarder;
import t3.utils.ssh.SshException;

/**
 * Sockets that reach each server through the connection's SSH tunnel: connecting to a server
 * connects to the local end of the tunnel to it (opened on first use), optionally with SSL on top.
 */
public class TunnelSocketFactory extends SocketFactory {

    private final ConnectionConfig config;
    /**
     * Null means plain TCP. Set it before sockets connect, since connect reads it at that moment.
     */
    private SSLSocketFactory sslSocketFactory;

    public TunnelSocketFactory(ConnectionConfig config) {
        this.config = config;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public Socket createSocket() {
        return new TunnelSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = createSocket();
        // The address is left unresolved: connect uses only its host string and port to look up
        // the tunnel.
        socket.connect(InetSocketAddress.createUnresolved(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // The local address and port are ignored.
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // getHostName may do a reverse lookup when the address was made without a name.
        return createSocket(host.getHostName(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address.getHostName(), port);
    }

    /** Options set before connecting are kept by this (unconnected) socket and copied to the real one. */
    private final class TunnelSocket extends Socket {
        private Socket inner;

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            // The cast assumes an InetSocketAddress; any other SocketAddress type throws
            // ClassCastException.
            InetSocketAddress target = (InetSocketAddress) endpoint;
            PortForwarder tunnel;
            try {
                // Tunnel failures are rethrown as IOException, so callers see them the same way as
                // any other connect failure.
                tunnel = config.getTunnel(target.getHostString(), target.getPort());
            } catch (SshException e) {
                throw new IOException("SSH tunnel to " + target.getHostString() + ":" + target.getPort() + " failed: " + e.getMessage(), e);
            }
            Socket plain = new Socket();
            // Options set on this unconnected wrapper are kept by super and copied onto the real
            // socket before it connects.
            plain.setTcpNoDelay(super.getTcpNoDelay());
            plain.setKeepAlive(super.getKeepAlive());
            plain.setSoTimeout(super.getSoTimeout());
            // Connects to the tunnel's host and local forward port, within the caller's connect
            // timeout.
            plain.connect(new InetSocketAddress(tunnel.getRemoteHost(), tunnel.getLocalPort()), timeout);
            if (sslSocketFactory == null) {
                inner = plain;
                return;
            }
            // autoClose is true, so closing the SSL socket also closes the plain one beneath it.
            // The original host and port are passed so the SSL session uses the server's identity,
            // not the tunnel's.
            SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(plain, target.getHostString(), target.getPort(), true);
            SSLParameters params = ssl.getSSLParameters();
            params.setServerNames(List.of(new SNIHostName(target.getHostString())));
            // The certificate is checked against the target host name unless the config allows
            // invalid host names.
            if (!config.isInvalidHostNameAllowed()) {
                params.setEndpointIdentificationAlgorithm("HTTPS");
            }
            ssl.setSSLParameters(params);
            // The handshake runs inside connect, so certificate and protocol errors surface from
            // connect.
            ssl.startHandshake();
            inner = ssl;
        }

        /**
         * Stream access before connect throws SocketException instead of using the wrapper's own
         * unconnected streams.
         */
        private Socket inner() throws SocketException {
            if (inner == null) {
                throw new SocketException("Socket is not connected");
            }
            return inner;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return inner().getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return inner().getOutputStream();
        }

        @Override
        public synchronized void setSoTimeout(int timeout) throws SocketException {
            // Storing the timeout on the wrapper as well means a value set before connect is still
            // copied when connecting.
            super.setSoTimeout(timeout);
            if (inner != null) {
                inner.setSoTimeout(timeout);
            }
        }

        @Override
        public boolean isConnected() {
            return inner != null && inner.isConnected();
        }

        @Override
        public boolean isClosed() {
            // Before connect, the wrapper's own closed state is reported.
            return inner != null ? inner.isClosed() : super.isClosed();
        }

        @Override
        public synchronized void close() throws IOException {
            // Closing the inner socket also closes the plain socket beneath an SSL one; the
            // wrapper is then marked closed too.
            if (inner != null) {
                inner.close();
            }
            super.close();
        }
    }
}

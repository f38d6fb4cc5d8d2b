/*
 * Supplies sockets for server connections. Each overload starts from an unconnected socket made
 * through the stored proxy, then binds and connects as asked. The InetAddress overloads pass the
 * address on as text to the host-name overloads, so every path goes through createSocket().
 */
package t3.utils.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import app.utils.connman.ConnectionSettings;

/**
 * Plain sockets to the servers, through the connection's proxy when it has one.
 */
public class DirectSocketFactory extends SocketFactory {

    private final Proxy proxy;

    public DirectSocketFactory(ConnectionSettings settings) {
        this(settings.getProxy());
    }

    public DirectSocketFactory(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Socket createSocket() {
        // A Socket built with a Proxy routes through it; Proxy.NO_PROXY gives a direct socket.
        return new Socket(proxy);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = createSocket();
        // connect without a timeout blocks until the connection is made or fails.
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = createSocket();
        // Binding before connecting fixes the local address and port; a local port of 0 lets the
        // system pick one.
        socket.bind(new InetSocketAddress(localHost, localPort));
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // getHostAddress gives the numeric address, so InetSocketAddress needs no name lookup.
        return createSocket(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address.getHostAddress(), port, localAddress, localPort);
    }
}

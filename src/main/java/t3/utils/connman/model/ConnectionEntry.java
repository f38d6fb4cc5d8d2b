/*
 * Holds one host and port, either given directly or parsed from an address string with the
 * driver's ServerAddress, and prints them as host:port. Equality and hashing use only host and
 * port, so subclasses with the same address compare equal.
 */
package t3.utils.connman.model;

import java.util.Objects;

import com.mongodb.ServerAddress;

/**
 * One server address (host and port) of a connection.
 */
public class ConnectionEntry {

    public static final int DEFAULT_PORT = 27017;

    private final String host;
    private final int port;

    public ConnectionEntry(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Takes "host", "host:port" or "[ipv6]:port". */
    public ConnectionEntry(String address) {
        // The text is trimmed first; a missing port becomes the driver's default port. A null
        // address throws NullPointerException.
        ServerAddress parsed = new ServerAddress(address.trim());
        this.host = parsed.getHost();
        this.port = parsed.getPort();
    }

    public static ConnectionEntry parse(String address) {
        // Null or blank text gives null instead of an entry, so callers must check the result.
        return address == null || address.trim().isEmpty() ? null : new ConnectionEntry(address);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return toString();
    }

    public String getAddress() {
        return toString();
    }

    public ServerAddress toServerAddress() {
        return new ServerAddress(host, port);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectionEntry && ((ConnectionEntry) o).port == port && Objects.equals(((ConnectionEntry) o).host, host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        // A host containing a colon is an IPv6 literal, and the brackets keep the port separable:
        // host ::1 with port 27017 prints [::1]:27017.
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }
}

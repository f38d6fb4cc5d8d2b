/*
 * Stands in for a missing tunnel: it is never open, closing it does nothing, and every endpoint
 * getter throws IllegalStateException carrying the NULL_PORT_FORWARDER text from toString.
 */
package t3.utils.ssh;

import java.io.IOException;

class NullPortForwarder implements PortForwarder {

    @Override
    public String getLocalHost() {
        throw new IllegalStateException(toString());
    }

    @Override
    public int getRemotePort() {
        throw new IllegalStateException(toString());
    }

    @Override
    public String getRemoteHost() {
        throw new IllegalStateException(toString());
    }

    @Override
    public int getLocalPort() {
        throw new IllegalStateException(toString());
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void close() throws IOException {
    }

    public String toString() {
        return "NULL_PORT_FORWARDER";
    }

}

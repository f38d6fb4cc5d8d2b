package app.utils.connman;

import java.net.Proxy;

import t3.utils.ssh.SshOptions;

/**
 * The network route of a connection: the proxy and the SSH tunnel options.
 */
public interface ConnectionSettings {

    /**
     * Together with the SSH options, decides the route to the server.
     */
    Proxy getProxy();

    SshOptions getSshOptions();
}

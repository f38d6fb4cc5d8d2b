package app.utils.connman;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.common.lic.License;

/**
 * The connection limit of the current license as the connection manager applies it: connections
 * past the limit are hidden from quick connect and underlined in the manager.
 */
public class ConnectionFilter extends ConnectionLimitPolicy {

    public ConnectionFilter(License license, List items) {
        super(license, items);
    }

    public void update(License license) {
        setLicense(license);
    }

    public boolean isHidden(ConnectionConfig config) {
        return isOverLimit(config);
    }

    /** True for connections the limit blocks. */
    public boolean accepts(Object element) {
        // Elements other than ConnectionConfig are never accepted.
        return element instanceof ConnectionConfig && isOverLimit((ConnectionConfig) element);
    }

    @Override
    public boolean isAllowed() {
        return !isLicensed();
    }

    @Override
    public boolean isEnabled() {
        return isLicensed();
    }

    /** Turns the restriction notices on or off; the limit itself follows the license. */
    @Override
    public void setEnabled(boolean enabled) {
        setNotifyRestrictions(enabled);
    }

    @Override
    public boolean allows(Connection connection) {
        return isAllowed(connection.getConfig());
    }

    @Override
    public int priority(Connection connection) {
        // The priority is the connection's position in the limit's ordering.
        return getPosition(connection.getConfig());
    }

    @Override
    public int getLimit() {
        // Without a license there is no limit, shown as Integer.MAX_VALUE.
        return isLicensed() ? getMaxCount() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isReadOnly() {
        // Read-only once the number of connections reaches the limit.
        return isAtLimit();
    }

    @Override
    public boolean isLocked() {
        // Locked only when the limit is exceeded.
        return isExceeded();
    }

    @Override
    public void apply(License license) {
        setLicense(license);
    }

    @Override
    public void setItems(List connections) {
        setConnections(connections);
    }

    /** Lets the user choose which connections count within the limit. */
    @Override
    public void configure(Shell shell) {
        // Opens on the shared manager instance, not on one passed in.
        new RestrictionControl(shell, ConnectionManager.getInstance()).open();
    }
}

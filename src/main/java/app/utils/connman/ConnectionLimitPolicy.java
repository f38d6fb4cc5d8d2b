/*
 * Caps how many connections may be used while the license has restrictions. The policy keeps an
 * ordered list of the configs of the non-folder items, and an item is allowed only if its index in
 * that list is below the limit. The limit is 3 while license.hasRestrictions() is true and
 * Integer.MAX_VALUE otherwise, and it is recomputed whenever the license is replaced. A changed
 * connection list and every limit update both call notifyRestrictionsChanged.
 */
package app.utils.connman;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import t3.common.lic.License;
import mongo.utils.PredicateUtil;
import t3.utils.prefs.UserPreferences;

/**
 * Limits the number of connections that may be used
 * while the license applies restrictions.
 *
 */
public abstract class ConnectionLimitPolicy extends ConnectionRestrictions {

    /**
     * Preference key for the notify flag, which reads as true until a value has been stored.
     */
    private final String notifyKey = "NotifyUserWhenRestrictionsApply";

    private static final int DEFAULT_LIMIT = 3;

    private License license;
    private int limit;
    private List<ConnectionConfig> connections;

    public ConnectionLimitPolicy(License license, List<? extends ConnectionItem> connections) {
        this.license = license;
        // The list starts out null, so equals fails on this first call and a change notification
        // always fires during construction.
        setConnections( connections );
        updateLimit();
    }

    @Override
    public int getMaxCount() { return DEFAULT_LIMIT; }

    @Override
    public boolean isLicensed() {
        return license.hasRestrictions();
    }

    @Override
    public boolean shouldNotifyRestrictions() {
        return isLicensed()
                && UserPreferences.getInstance()
                .getBoolean( notifyKey, true);
    }

    @Override
    public void setNotifyRestrictions(boolean notify) {
        UserPreferences.getInstance()
                .putBoolean( notifyKey, notify);
    }

    /**
     * Determine if connection should be restricted.
     *
     * @param node the connection to check
     * @return true if the connection's position is at or beyond the limit
     */
    public boolean isOverLimit(final ConnectionConfig node) {
        // With a limit of 3, positions 0, 1 and 2 pass and position 3 is over. A node missing from
        // the list has position -1, so it is never over the limit.
        return getPosition( node ) >= limit;
    }

    public int getPosition(ConnectionConfig node) {
        // Looks up node.getConfig() rather than the node itself, so the match uses the config's
        // equals.
        return connections.indexOf(node.getConfig());
    }

    @Override
    public boolean isAtLimit() {
        // With a limit of 3 and 3 connections this is true, while isExceeded stays false until a
        // fourth connection exists.
        return connections.size() >= limit;
    }

    @Override
    public boolean isExceeded() {
        return connections.size() > limit;
    }

    @Override
    public void setLicense(License license) {
        this.license = license;
        updateLimit();
    }

    @Override
    public void setConnections(List<? extends ConnectionItem> nodes) {
        List<ConnectionConfig> oldConnections = connections;
        // Folders are dropped, so positions count connections only.
        connections = nodes.stream()
                .filter( PredicateUtil.not( (Predicate<ConnectionItem>) ConnectionItem::isFolder ) )
                .map( ConnectionItem::getConfig )
                .collect(Collectors.toList());
        // Listeners are notified only when the filtered content actually differs from the previous
        // list.
        if ( ! connections.equals( oldConnections ) )
            notifyRestrictionsChanged();
    }

    private void updateLimit() {
        // Without restrictions the limit is effectively unbounded.
        int newLimit = Integer.MAX_VALUE;
        if ( isLicensed() ) {
            newLimit = DEFAULT_LIMIT;
        } else {
            // Resets the stored notify flag to true, so a later restricted license notifies again
            // even if the user had switched it off.
            setNotifyRestrictions( true );
        }
        this.limit = newLimit;
        notifyRestrictionsChanged();
    }

    @Override
    public int getPositionOf(ConnectionItem connectionItem) {
        // Throws ClassCastException if the item is not a ConnectionConfig. isAllowed below does
        // the same.
        return getPosition( (ConnectionConfig) connectionItem );
    }

    @Override
    public boolean isAllowed(ConnectionItem connectionItem) {
        return !isOverLimit( (ConnectionConfig) connectionItem );
    }
}

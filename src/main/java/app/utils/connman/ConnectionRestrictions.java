package app.utils.connman;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import t3.common.lic.License;

/**
 * Restriction provider for connections inside the connection manager. Connection restrictions
 * are based on license limits. Registered listeners are notified when the restrictions change.
 */
public abstract class ConnectionRestrictions {
  /**
   * Guarded by its own monitor because listeners may be added, removed or notified from different
   * threads.
   */
  private Set<RestrictionListener> listeners = new HashSet<RestrictionListener>();
  
  /** T/F if restrictions are a no-op */
  public abstract boolean isAllowed();
  /** T/F if restrictions should be applied */
  public abstract boolean isEnabled();
  /** Enable or disable restrictions */
  public abstract void setEnabled(boolean enabled);
  /** True if the connection is allowed to be used based on its priority and restriction settings */
  public abstract boolean allows(Connection connection);
  /** The priority of a connection as it relates to the restriction limit. */
  public abstract int priority(Connection connection);
  
  /** Returns the connection upper-limit that is allowed to be configured */
  public abstract int getLimit();

  /**
   * Returns true if the backing list of entries for connection allocation is read-only, otherwise false
   * if it can be modified.
   */
  public abstract boolean isReadOnly();
  
  /**
   * Returns true if the backing list of entries for connection allocation is fully locked
   */
  public abstract boolean isLocked();
  
  /** Apply the license configuration */
  public abstract void apply(License license);
  
  /** Replaces the current list of connections that are reference by the restriction(s) */
  public abstract void setItems(List connections);

  /** The connection count a restricted license allows. */
  public abstract int getMaxCount();

  /** True if the license restricts the connections. */
  public abstract boolean isLicensed();

  /** True if the user is to be told that restrictions apply. */
  public abstract boolean shouldNotifyRestrictions();

  public abstract void setNotifyRestrictions(boolean notify);

  /** True if no further connection may be used. */
  public abstract boolean isAtLimit();

  /** True if more connections are saved than may be used. */
  public abstract boolean isExceeded();

  public abstract void setLicense(License license);

  /** Replaces the items the limit counts; groups are left out. */
  public abstract void setConnections(List<? extends ConnectionItem> items);

  /** Position of a connection in the order the limit counts in; -1 if absent. */
  public abstract int getPositionOf(ConnectionItem item);

  /** True if the connection may be used. */
  public abstract boolean isAllowed(ConnectionItem item);
  
  /**
   * Does nothing by default. Subclasses can override it to open a configuration UI on the given
   * shell.
   */
  public void configure(Shell shell) {}
  
  /**
   * Adds a listener to watch for any changes to the validity of connection
   * restrictions.
   */
  public void addRestrictionListener(RestrictionListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }
  
  /**
   * Removes the listener from the list of listeners.
   */
  public void removeRestrictionListener(RestrictionListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }
  
  /**
   * Subclasses call this after a restriction change, for example once a license has been applied.
   */
  protected void notifyRestrictionsChanged() {
    Set<RestrictionListener> listeners;
    synchronized (this.listeners) {
      // Notification runs over a copy, so listeners can add or remove themselves during the
      // callback. The lock is also not held while other code runs. Since the set is a HashSet,
      // call order is not defined and duplicates are ignored.
      listeners = new HashSet<>(this.listeners);
    }
    for (RestrictionListener listener : listeners) {
      listener.restrictionsChanged(this);
    }
  }
  
}

package t3.utils.tabs.core;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionListener;
import mongo.utils.Checkable;
import mongo.utils.DocsToolPanel;
import t3.utils.swt.AsyncUtils;
import t3.utils.ui.tabs.BaseTab;
import t3.utils.ui.tabs.TabItemHost;

/**
 * A top-level tab on one database of a connection; it closes with its connection and titles
 * itself after the database and collection it works on.
 */
public abstract class ConnectedTab extends BaseTab implements ConnectionListener, Checkable, DocsToolPanel {
    /**
     * Null until registerTabItem; refreshState skips the title until then, or once it is disposed.
     */
    private TabItemHost hostItem;

    protected ConnectedTab(Composite parent, int style, Connection connection) {
        super(parent, style, connection);
    }

    public abstract String getDatabaseName();

    public abstract String getCollectionName();

    /** Sets the title of the tab item for the collection shown, or the database alone. */
    public abstract void updateTabTitle(TabItemHost tab, String name);

    /** Ends the construction of a new tab: it is tracked for saving and titled. */
    public void initLayout() {
        initialize();
        // Does nothing until a host item is registered.
        refreshState();
    }

    public void registerTabItem(TabItemHost tabItem) {
        this.hostItem = tabItem;
    }

    public TabItemHost getHostItem() {
        return hostItem;
    }

    /** Ends the restoring part of a constructor. */
    public void restoreBaseState() {
        applyInitialState();
    }

    /** Brings the title up to date. */
    public void refreshState() {
        if (hostItem != null && !hostItem.isDisposed()) {
            updateTabTitle(hostItem, getCollectionName());
        }
    }

    @Override
    public boolean isActive() {
        // A disposed tab is inactive; a null connection counts as not connected.
        return !isDisposed() && getConnection() != null && getConnection().isConnected();
    }

    /** Refresh View: lays out and redraws what the tab shows. */
    @Override
    public void reset() {
        refreshContent();
    }

    /** A tab whose connection closes goes with it. */
    @Override
    public void connectionClosed(Connection connection) {
        // Identity check: only this tab's own connection object closes it, not an equal one.
        if (connection == getConnection()) {
            // The item is looked up when the task runs; if it is gone by then, nothing happens.
            AsyncUtils.asyncExec(this, () -> {
                CTabItem item = AsyncUtils.findTabItem(this);
                if (item != null) {
                    item.dispose();
                }
            });
        }
    }
}

package t3.utils.swt.tabs;

import org.eclipse.swt.widgets.Control;

import t3.utils.ui.tabs.TabItemHost;

/** Keeps hold of a tab's current host, following the tab when it moves. */
public class TabItemHolder {

    private TabItemHost host;

    public TabItemHolder(TabItemHost host) {
        this.host = host;
        // Keeps host pointing at the item the tab lives in after it moves.
        host.addMoveListener((oldHost, newHost) -> this.host = newHost);
    }

    public TabItemHost getHost() {
        return host;
    }

    public TabItemHost getTabItem() {
        return host;
    }

    /** Closes the tab: disposes its host item and the page it shows. */
    public void dispose() {
        if (host.isDisposed()) {
            return;
        }
        // The page is read before the host is disposed, then disposed too if still alive.
        Control page = host.getControl();
        host.dispose();
        if (page != null && !page.isDisposed()) {
            page.dispose();
        }
    }
}

package t3.utils.ui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.ClosableTab;
import t3.utils.state.PersistedState;

/**
 * The tab item that shows a top-level tab. When the tab moves to another folder or window, a new
 * host takes over its control, and the move listeners hear of the old and the new host.
 */
public class TabItemHost extends CTabItem {

    private final List<BiConsumer<TabItemHost, TabItemHost>> moveListeners = new ArrayList<>();
    private String titlePrefix = "";
    /**
     * A no-op default lets saveInto call the handler without a check; passing null to
     * setSaveHandler makes saveInto throw.
     */
    private BiConsumer<TabItemHost, PersistedState> saveHandler = (host, state) -> { };

    public TabItemHost(CTabFolder parent, int style) {
        super(parent, style);
    }

    public TabItemHost(CTabFolder parent, int style, int index) {
        super(parent, style, index);
    }

    public Shell getShell() {
        return getParent().getShell();
    }

    /** This host; a move hands listeners the new one. */
    public TabItemHost getTabItem() {
        return this;
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    /**
     * Closes the tab with its page. Unless forced, the page may first ask the user (about unsaved
     * changes, for instance) and keep the tab open.
     */
    public void setSelectionEnabled(boolean force) {
        Control page = getControl();
        // A page that is not a ClosableTab closes without asking.
        if (!force && page instanceof ClosableTab closable && !closable.confirmClose()) {
            return;
        }
        // The item goes before its page; disposing a CTabItem leaves its control alive, hence the
        // separate dispose.
        dispose();
        // The page may already be disposed, or may never have been set.
        if (page != null && !page.isDisposed()) {
            page.dispose();
        }
    }

    /** Lays the folder out again and repaints it, after the title or image changed. */
    public void refresh() {
        // Flushes the cached sizes of the whole folder so a changed title gets the width it needs.
        getParent().layout(true, true);
        getParent().redraw();
    }

    /** Lets the tab write its own values (such as a selected sub-tab) into the saved layout. */
    public void setSaveHandler(BiConsumer<TabItemHost, PersistedState> handler) {
        saveHandler = handler;
    }

    /** Called by the layout when it saves this tab: the tab's handler writes into the state. */
    public void saveInto(PersistedState state) {
        saveHandler.accept(this, state);
    }

    public void addMoveListener(BiConsumer<TabItemHost, TabItemHost> listener) {
        moveListeners.add(listener);
    }

    /**
     * Hands this tab over to the new host: its text, prefix, close button, control and listeners,
     * then tells the listeners and disposes this item.
     */
    public void moveTo(TabItemHost newHost) {
        newHost.setText(getText());
        newHost.setTitlePrefix(titlePrefix);
        newHost.setShowClose(getShowClose());
        Control control = getControl();
        if (control != null && !control.isDisposed()) {
            // Reparented first: CTabItem.setControl rejects a control whose parent is not the
            // item's own folder.
            control.setParent(newHost.getParent());
            newHost.setControl(control);
        }
        // Listeners travel with the tab, so a later move notifies them again.
        newHost.moveListeners.addAll(moveListeners);
        // Listeners hear of the move only once the new host holds the control and the listeners.
        moveListeners.forEach(listener -> listener.accept(this, newHost));
        // Drops this item's hold on the control, which now belongs to the new host, before the
        // item is disposed.
        setControl(null);
        dispose();
    }

    /**
     * Same reason as other SWT subclasses: without this override SWT rejects a subclass of
     * CTabItem.
     */
    @Override
    protected void checkSubclass() {
    }
}

package t3.utils.ui.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.closing.CloseHandler;
import t3.eldanex.gui.quickstart.WelcomeTabWeb;
import t3.utils.settings.AppSettings;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Arranges the main window's tab area: one tab folder, or two in a sash after a split. It creates
 * and finds the tab items and remembers the folder that was used last.
 */
public class LayoutManager extends Layout {

    private final Composite area;
    /**
     * Index 0 is the first folder; after a split, index 1 is the second. Disposed folders drop out
     * of the list.
     */
    private final List<TraversableControl> folders = new ArrayList<>();
    /**
     * May point to a disposed folder; getActiveContainer then falls back to the first one.
     */
    private TraversableControl active;
    private SashForm sash;
    /**
     * A no-op default, so the listener can be run without a null check.
     */
    private Runnable selectionListener = () -> { };

    public LayoutManager(Composite area) {
        this.area = area;
        // This manager lays out the area: every child gets the whole client area.
        area.setLayout(this);
        active = newFolder(area);
    }

    /** Called whenever another tab is selected, in any folder. */
    public void setSelectionListener(Runnable selectionListener) {
        this.selectionListener = selectionListener;
    }

    private TraversableControl newFolder(Composite parent) {
        TraversableControl folder = new TraversableControl(parent, this);
        folders.add(folder);
        // Focus or tab selection makes a folder active; only selection notifies the listener.
        folder.addListener(SWT.Activate, e -> active = folder);
        folder.addListener(SWT.Selection, e -> {
            active = folder;
            selectionListener.run();
        });
        folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void maximize(CTabFolderEvent event) {
                setMaximized(folder, true);
            }

            @Override
            public void restore(CTabFolderEvent event) {
                setMaximized(folder, false);
            }

            @Override
            public void close(CTabFolderEvent event) {
                Control content = ((CTabItem) event.item).getControl();
                // A tab whose content refuses to close stays open, because doit = false cancels
                // the close.
                if (content instanceof CloseHandler && !((CloseHandler) content).canClose(false)) {
                    event.doit = false;
                } else if (content != null) {
                    // The folder disposes only the item; the tab's page goes with it.
                    event.item.addDisposeListener(e -> content.dispose());
                }
            }
        });
        // Keeps the list limited to folders that are still live.
        folder.addDisposeListener(e -> folders.remove(folder));
        return folder;
    }

    private void setMaximized(CTabFolder folder, boolean maximized) {
        folder.setMaximized(maximized);
        // The sash exists only after a split; maximizing one of its folders hides the other.
        if (sash != null && !sash.isDisposed()) {
            sash.setMaximizedControl(maximized ? folder : null);
        }
    }

    /** Shows every folder again after one was maximized. */
    public void restoreAll() {
        folders.forEach(f -> setMaximized(f, false));
    }

    public TraversableControl getActiveContainer() {
        if (active == null || active.isDisposed()) {
            // Assumes the first folder still exists; with no folders left, get(0) throws.
            active = folders.get(0);
        }
        return active;
    }

    /** Creates a tab item in the folder; atFront puts it before the other tabs. */
    public TabItemHost createTabItem(TraversableControl container, boolean atFront) {
        // Index 0 inserts the item before every existing tab.
        return atFront ? new TabItemHost(container, SWT.NONE, 0) : new TabItemHost(container, SWT.NONE);
    }

    /** Brings a freshly filled tab item to the front of its folder. */
    public void addTabItem(TabItemHost tabItem) {
        CTabFolder folder = tabItem.getParent();
        // Setting the selection from code sends no SWT.Selection event, so the active folder and
        // the listener are updated here by hand.
        folder.setSelection(tabItem);
        if (folder instanceof TraversableControl) {
            active = (TraversableControl) folder;
        }
        selectionListener.run();
    }

    /** The tab item whose content is the given control, or null. */
    public TabItemHost findTabItem(Object content) {
        for (TraversableControl folder : folders) {
            for (CTabItem item : folder.getItems()) {
                // Matches by identity: the item must hold this exact control.
                if (item instanceof TabItemHost && item.getControl() == content) {
                    return (TabItemHost) item;
                }
            }
        }
        return null;
    }

    public void selectTab(Object content) {
        TabItemHost item = findTabItem(content);
        if (item != null) {
            addTabItem(item);
        }
    }

    /** The selected tab item of the active folder, or null. */
    public TabItemHost getActiveTabItem() {
        CTabItem item = getActiveContainer().getSelection();
        return item instanceof TabItemHost ? (TabItemHost) item : null;
    }

    /** All tab items of all folders. */
    public List<TabItemHost> getTabItems() {
        List<TabItemHost> items = new ArrayList<>();
        for (TraversableControl folder : folders) {
            for (CTabItem item : folder.getItems()) {
                if (item instanceof TabItemHost) {
                    items.add((TabItemHost) item);
                }
            }
        }
        return items;
    }

    /** The saved states ({class, values}) of the open tabs that have one, in tab order. */
    public List<Map<String, Object>> saveTabs() {
        List<Map<String, Object>> saved = new ArrayList<>();
        for (TabItemHost item : getTabItems()) {
            if (item.getControl() instanceof Persistable) {
                PersistedState state = ((Persistable) item.getControl()).saveState();
                if (state != null) {
                    // The tab item adds its own data to the state before the state is turned into
                    // a map.
                    item.saveInto(state);
                    Map<String, Object> tab = new HashMap<>();
                    // The class name is stored so restoreTabs can recreate the state by
                    // reflection; the state class needs a public constructor taking a Map.
                    tab.put("class", state.getClass().getName());
                    tab.put("values", state.toMap());
                    saved.add(tab);
                }
            }
        }
        return saved;
    }

    /** Opens saved tabs again in the active folder; a tab that cannot be restored is left out. */
    public void restoreTabs(List<Map<String, Object>> saved, Object appWindow) {
        for (Map<String, Object> tab : saved) {
            // addTabItem makes this folder active, so every restored tab lands in the same folder.
            TraversableControl folder = getActiveContainer();
            TabItemHost item = createTabItem(folder, false);
            item.setShowClose(true);
            try {
                PersistedState state = (PersistedState) Class.forName((String) tab.get("class"))
                        .getConstructor(Map.class).newInstance(tab.get("values"));
                Persistable content = Persistable.restore(null, state,
                        new StateBag("parent", folder, "tabItem", item, "appWindow", appWindow, "style", SWT.NONE));
                item.setControl((Control) content);
                addTabItem(item);
            } catch (Exception | LinkageError e) {
                Logger.warn(e, "Cannot reopen a saved tab");
                // The item was created before the restore was tried; disposing it leaves no empty
                // tab.
                item.dispose();
            }
        }
    }

    /**
     * Moves the tab into a second folder beside (SWT.HORIZONTAL) or below (SWT.VERTICAL) the
     * first one; the sash is created on the first split.
     */
    public void split(TabItemHost tabItem, int orientation) {
        if (tabItem == null || tabItem.isDisposed()) {
            return;
        }
        // On the first split, the first folder moves into a new sash and a second folder is
        // created; later splits reuse both folders and change only the orientation.
        if (sash == null || sash.isDisposed()) {
            sash = new SashForm(area, orientation);
            folders.get(0).setParent(sash);
            newFolder(sash);
        }
        sash.setOrientation(orientation);
        // The tab goes to the other folder: from the first to the second, and from the second back
        // to the first. Both folders must still exist.
        TraversableControl target = tabItem.getParent() == folders.get(0) ? folders.get(1) : folders.get(0);
        Control content = tabItem.getControl();
        String text = tabItem.getText();
        TabItemHost moved = createTabItem(target, false);
        moved.setShowClose(true);
        moved.setText(text);
        // The control is detached from the old item, then given the target folder as its parent,
        // because a tab item accepts only a control whose parent is its folder.
        tabItem.setControl(null);
        content.setParent(target);
        moved.setControl(content);
        // The old item is disposed only after its control has moved, so the page survives the
        // move.
        tabItem.dispose();
        addTabItem(moved);
        area.layout(true, true);
    }

    /** Re-lays out the tab area after settings changed. */
    public void refresh() {
        area.layout(true, true);
    }

    /** Opens or closes the Quickstart tab to match the setting. */
    public void onQuickstartChanged() {
        TabItemHost open = null;
        for (TabItemHost item : getTabItems()) {
            if (item.getControl() instanceof WelcomeTabWeb) {
                // If several Quickstart tabs are open, the last one found is the one used.
                open = item;
            }
        }
        boolean enabled = AppSettings.getInstance().quickstartEnabled();
        if (enabled && open == null) {
            TraversableControl folder = getActiveContainer();
            TabItemHost item = createTabItem(folder, true);
            item.setShowClose(true);
            item.setText("Quickstart");
            item.setControl(WelcomeTabWeb.create(folder));
            addTabItem(item);
        } else if (!enabled && open != null) {
            // The page is disposed first, because disposing the item alone does not take its page
            // with it.
            open.getControl().dispose();
            open.dispose();
        }
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Control[] children = composite.getChildren();
        // With no children the hints are returned as they are, which may be SWT.DEFAULT; otherwise
        // the first child, either the only folder or the sash, sets the size.
        return children.length == 0 ? new Point(wHint, hHint) : children[0].computeSize(wHint, hHint, flushCache);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle r = composite.getClientArea();
        for (Control child : composite.getChildren()) {
            // Each child fills the whole area, so only one child is meant to exist: the first
            // folder before a split and the sash after it.
            child.setBounds(r);
        }
    }
}

package app.utils.connman;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the connection manager: groups with their connections, and connections outside
 * any group at the top. The filter field keeps connections whose name or server contains its text,
 * and the count label shows how many are shown.
 */
class ConnectionContentProvider implements ITreeContentProvider {

    final ConnectionTreePanel panel;
    /** False until the panel has been shown; meanwhile {@link #expandedKeys} holds the expanded groups. */
    boolean expandAll;
    final Set<String> expandedKeys = new HashSet<>();
    private List<ConnectionItem> items = new ArrayList<>();

    ConnectionContentProvider(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    /** Forgets the previous input; every group counts as expanded until the tree is shown. */
    void reset() {
        expandedKeys.clear();
        items = new ArrayList<>();
    }

    @Override
    public Object[] getElements(Object input) {
        // getChildren and getParent read this copy, so they only match the input of the latest
        // getElements call.
        items = new ArrayList<>((List<ConnectionItem>) input);
        Set<Object> groupIds = new HashSet<>();
        // Each pass adds every group's key to expandedKeys again, so groups count as expanded
        // whatever the filter hides.
        items.stream().filter(ConnectionItem::isGroup).forEach(g -> {
            groupIds.add(g.getId());
            expandedKeys.add(g.getKey());
        });
        List<ConnectionItem> roots = new ArrayList<>();
        int shown = 0;
        int total = 0;
        for (ConnectionItem item : items) {
            if (item.isGroup()) {
                // A group stays at the top when any of its connections passes the filter, or when
                // its own name or server does.
                if (getChildren(item).length > 0 || accepts(item)) {
                    roots.add(item);
                }
            } else {
                // Only connections count, never groups. With 5 connections of which 2 match, the
                // label reads "Showing 2 of 5", whether or not they sit in a group.
                total++;
                shown += accepts(item) ? 1 : 0;
                // A connection whose group id names a listed group appears under that group
                // through getChildren, not at the top.
                if (accepts(item) && !groupIds.contains(item.getGroupId())) {
                    roots.add(item);
                }
            }
        }
        // The label may not exist yet or may already be disposed.
        if (panel.countLabel != null && !panel.countLabel.isDisposed()) {
            panel.countLabel.setText(String.format("Showing %d of %d", shown, total));
            panel.countLabel.getParent().layout();
        }
        if (panel.isVisible()) {
            expandAll = true;
        }
        return roots.toArray();
    }

    private boolean accepts(ConnectionItem item) {
        // Read on every call. With no filter field or blank text everything passes, and
        // Locale.ROOT keeps matching case-insensitive under any default locale.
        String filter = panel.filterText == null ? "" : panel.filterText.getFilterText().orElse("").trim().toLowerCase(Locale.ROOT);
        return filter.isEmpty() || item.getName().toLowerCase(Locale.ROOT).contains(filter)
                || item.getServerText(false).toLowerCase(Locale.ROOT).contains(filter);
    }

    @Override
    public Object[] getChildren(Object parent) {
        ConnectionItem group = (ConnectionItem) parent;
        return !group.isGroup() ? new Object[0]
                : items.stream().filter(i -> !i.isGroup() && group.getId().equals(i.getGroupId()) && accepts(i)).toArray();
    }

    @Override
    public Object getParent(Object element) {
        ConnectionItem item = (ConnectionItem) element;
        // Null for a connection outside any listed group, which sits at the top.
        return items.stream().filter(i -> i.isGroup() && i.getId().equals(item.getGroupId())).findFirst().orElse(null);
    }

    @Override
    public boolean hasChildren(Object element) {
        // A group whose connections are all filtered out shows no expander.
        return getChildren(element).length > 0;
    }
}

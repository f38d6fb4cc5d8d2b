/*
 * Refreshes the main menu's three server items each time the menu is shown. It reads the tree
 * view's server menu state and selection state, and sets the toggle item's enablement from them.
 * When the tree has a selection, it counts the DataServerEntry members of the first selected
 * item's connection. With more than one, the charts, status and build-info items are replaced by
 * cascades that hold one entry per connection, each with its own per-connection listener.
 * Otherwise, when cachedState is null or TRUE, the three items become push items with the plain
 * listeners. The replaced items and cachedState are stored on MainMenu, so later showings always
 * work on the current objects.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.members.DataServerEntry;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.opentree.DataContext;

class MenuShownAdapter extends MenuAdapter {
    /**
     * Enabled only when the session is active and the server menu state allows adding.
     */
    final ExtendedMenuItem toggleItem;
    /**
     * Menu that holds the three server items. Its item order is used to put each rebuilt item back
     * in the same place.
     */
    final Menu parentMenu;
    final MainMenu owner;


    MenuShownAdapter(MainMenu owner, ExtendedMenuItem toggleItem, Menu parentMenu) {
        this.owner = owner;
        this.toggleItem = toggleItem;
        this.parentMenu = parentMenu;
    }

    /**
     * owner.cachedState records the current layout of the server items. null means the items were
     * never rebuilt, FALSE means plain push items, and TRUE means cascades. Cascades are rebuilt
     * whenever there are several direct connections; plain items only when the layout has to change.
     */
    public void menuShown(MenuEvent event) {
        ConnectionTreeView treeView = this.owner.appWindow.getTreeView();
        MenuState serverState = treeView.getServerMenuState();
        MenuState selectionState = treeView.getSelectionState();
        boolean sessionActive = this.owner.isSessionActive();
        this.toggleItem.setEnabled(sessionActive && serverState.add);
        // A rebuild needs a selection to take a connection from. With an empty tree or no
        // selection, the items keep their last layout and only their enablement is updated below.
        if(treeView.getTree().getItems().length > 0 && treeView.getSelectedItems().length > 0) {
            // Only the first selected item's data is used. It is cast to DataContext, so that tree
            // item must carry a DataContext or the cast throws.
            Object[] selectedData = Arrays.stream(treeView.getSelectedItems()).map(Widget::getData).toArray();
            DataContext context = null;
            if(selectedData.length > 0) {
                context = (DataContext)selectedData[0];
            }

            // Keeps only the DataServerEntry members of the connection's server entries; other
            // entry kinds do not count toward the layout decision. For example, one
            // DataServerEntry plus two other entries gives a size of 1, which leads to plain
            // items.
            List directConnections = (List)context.getConnection().getServerEntries().stream().filter((entry) -> {
                return entry instanceof DataServerEntry;
            }).collect(Collectors.toList());
            // Rebuilds the cascades whenever there are at least two direct connections, so they
            // match the current selection. For example, 3 direct connections give three submenu
            // entries under each item.
            if(directConnections.size() > 1) {
                // Several direct connections: turn the server items into cascades with one entry per connection
                this.owner.cachedState = Boolean.valueOf(true);
                // Style 64 is SWT.CASCADE. For each item, the index is looked up, the text is
                // saved, the item is disposed, and a new item is created at that same index, so
                // label and position are kept. The lookups run one after another on the live item
                // list, so each index already reflects the previous swap.
                int chartsIndex = Arrays.asList(this.parentMenu.getItems()).indexOf(this.owner.serverStatusChartsItem);
                String chartsText = this.owner.serverStatusChartsItem.getText();
                this.owner.serverStatusChartsItem.dispose();
                this.owner.serverStatusChartsItem = new ExtendedMenuItem(this.parentMenu, 64, chartsIndex);
                // The new submenu starts empty, so it holds only entries for the current
                // connections.
                Menu chartsMenu = new Menu(this.owner.serverStatusChartsItem);
                this.owner.serverStatusChartsItem.setText(chartsText);
                this.owner.serverStatusChartsItem.setMenu(chartsMenu);
                int statusIndex = Arrays.asList(this.parentMenu.getItems()).indexOf(this.owner.serverStatusItem);
                String statusText = this.owner.serverStatusItem.getText();
                this.owner.serverStatusItem.dispose();
                this.owner.serverStatusItem = new ExtendedMenuItem(this.parentMenu, 64, statusIndex);
                Menu statusMenu = new Menu(this.owner.serverStatusItem);
                this.owner.serverStatusItem.setText(statusText);
                this.owner.serverStatusItem.setMenu(statusMenu);
                int buildInfoIndex = Arrays.asList(this.parentMenu.getItems()).indexOf(this.owner.serverBuildInfoItem);
                String buildInfoText = this.owner.serverBuildInfoItem.getText();
                this.owner.serverBuildInfoItem.dispose();
                this.owner.serverBuildInfoItem = new ExtendedMenuItem(this.parentMenu, 64, buildInfoIndex);
                Menu buildInfoMenu = new Menu(this.owner.serverBuildInfoItem);
                this.owner.serverBuildInfoItem.setText(buildInfoText);
                this.owner.serverBuildInfoItem.setMenu(buildInfoMenu);
                // Adds one entry per direct connection to each of the three submenus, in list
                // order. Each entry is a push item (style 8, SWT.PUSH) labelled with the
                // connection name, and its listener holds that connection.
                Iterator objectIterator = directConnections.iterator();

                while(objectIterator.hasNext()) {
                    ConnectionEntry connection = (ConnectionEntry)objectIterator.next();
                    MenuItem chartsEntry = new MenuItem(chartsMenu, 8);
                    chartsEntry.setText(connection.getName());
                    chartsEntry.addSelectionListener(new ChartsConnectionListener(this, connection));
                    MenuItem statusEntry = new MenuItem(statusMenu, 8);
                    statusEntry.setText(connection.getName());
                    statusEntry.addSelectionListener(new StatusConnectionListener(this, connection));
                    MenuItem buildInfoEntry = new MenuItem(buildInfoMenu, 8);
                    buildInfoEntry.setText(connection.getName());
                    buildInfoEntry.addSelectionListener(new BuildInfoConnectionListener(this, connection));
                }
            } else if(this.owner.cachedState == null || Boolean.TRUE.equals(this.owner.cachedState) && directConnections.size() <= 1) {
                // At most one direct connection: plain push items
                this.owner.cachedState = Boolean.valueOf(false);
                // Reached when cachedState is null or TRUE. The size test always holds here,
                // because every size above 1 went to the first branch. When cachedState is FALSE,
                // the push items already exist and are left alone with their listeners. For
                // example, a first showing with one connection finds null and rebuilds once; later
                // showings with one connection skip this branch.
                int chartsIndex = Arrays.asList(this.parentMenu.getItems()).indexOf(this.owner.serverStatusChartsItem);
                String chartsText = this.owner.serverStatusChartsItem.getText();
                this.owner.serverStatusChartsItem.dispose();
                // Style 8 is SWT.PUSH. This is the same index-preserving swap as in the cascade
                // branch, but these items get the plain listeners, which open views without a
                // specific connection.
                this.owner.serverStatusChartsItem = new ExtendedMenuItem(this.parentMenu, 8, chartsIndex);
                this.owner.serverStatusChartsItem.setText(chartsText);
                this.owner.serverStatusChartsItem.addSelectionListener(new ServerStatusChartsListener(this));
                int statusIndex = Arrays.asList(this.parentMenu.getItems()).indexOf(this.owner.serverStatusItem);
                String statusText = this.owner.serverStatusItem.getText();
                this.owner.serverStatusItem.dispose();
                this.owner.serverStatusItem = new ExtendedMenuItem(this.parentMenu, 8, statusIndex);
                this.owner.serverStatusItem.setText(statusText);
                this.owner.serverStatusItem.addSelectionListener(new ServerStatusListener(this));
                int buildInfoIndex = Arrays.asList(this.parentMenu.getItems()).indexOf(this.owner.serverBuildInfoItem);
                String buildInfoText = this.owner.serverBuildInfoItem.getText();
                this.owner.serverBuildInfoItem.dispose();
                this.owner.serverBuildInfoItem = new ExtendedMenuItem(this.parentMenu, 8, buildInfoIndex);
                this.owner.serverBuildInfoItem.setText(buildInfoText);
                this.owner.serverBuildInfoItem.addSelectionListener(new ServerInfoListener(this));
            }
        }

        // Runs on every showing after any rebuild, so it applies to the item objects now stored on
        // MainMenu, including newly created ones. All three items follow the session state and the
        // selection's serverInfo flag.
        this.owner.serverStatusChartsItem.setEnabled(sessionActive && selectionState.serverInfo);
        this.owner.serverStatusItem.setEnabled(sessionActive && selectionState.serverInfo);
        this.owner.serverBuildInfoItem.setEnabled(sessionActive && selectionState.serverInfo);
    }
}

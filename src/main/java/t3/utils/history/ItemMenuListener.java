/*
 * Fills the table's context menu each time it is shown. A single selected item gets the full
 * option set, and several items get only remove and clear.
 */
package t3.utils.history;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Listener that appends the appropriate menu items when showing the table menu.
 */
class ItemMenuListener extends MenuAdapter {

    final List items;
    final Menu menu;
    final ItemMenuBuilder owner;


    ItemMenuListener(final ItemMenuBuilder owner, final List items, final Menu menu) {
        this.owner = owner;
        this.items = items;
        this.menu = menu;
    }


    @Override
    public void menuShown(final MenuEvent event) {
        // ItemMenuBuilder builds this listener only for a non-empty selection, so the size here is
        // at least 1.
        if (items.size() == 1) {
            owner.addItems(menu, owner.parentTab);
        } else {
            owner.addSubsetItems(menu);
        }
    }
}
